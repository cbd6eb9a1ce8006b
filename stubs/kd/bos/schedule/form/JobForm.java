/*
 * Stand-in of the host platform (not the real one): the progress form of a job. It runs the task as
 * the scheduler does, in the caller's request context, then closes and calls back the parent
 * plugin with the data the task fed back.
 */
package kd.bos.schedule.form;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.schedule.executor.TaskLauncher;

public class JobForm {

    public static void dispatch(JobFormInfo jobFormInfo, IFormView parentView) {
        System.out.println("进度：" + jobFormInfo.getCaption() + " " + jobFormInfo.getParams());
        Map<String, Object> data = TaskLauncher.run(jobFormInfo.getTaskClassName(), jobFormInfo.getParams());
        CloseCallBack callBack = jobFormInfo.getCloseCallBack();
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), data));
    }
}
