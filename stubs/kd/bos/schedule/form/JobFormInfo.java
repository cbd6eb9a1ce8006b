/*
 * Stand-in of the host platform (not the real one): a job to run in the progress form: its caption,
 * task class and parameters, and whom to call back when the form closes.
 */
package kd.bos.schedule.form;

import java.util.Map;

import kd.bos.form.CloseCallBack;

public class JobFormInfo {

    private final String caption;
    private final String taskClassName;
    private final Map<String, Object> params;
    private final CloseCallBack closeCallBack;

    public JobFormInfo(String caption, String taskClassName, Map<String, Object> params, CloseCallBack closeCallBack) {
        this.caption = caption;
        this.taskClassName = taskClassName;
        this.params = params;
        this.closeCallBack = closeCallBack;
    }

    public String getCaption() {
        return caption;
    }

    public String getTaskClassName() {
        return taskClassName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }
}
