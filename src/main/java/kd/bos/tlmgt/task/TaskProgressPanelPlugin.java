/*
 * Launches a background task behind the platform's job progress form and reads back what the task
 * reported once that form closes. buildJobFormInfo wraps the caption, task class and parameters in
 * a JobFormInfo. Its close callback targets the calling list plugin under the taskCloseBack key,
 * and getFeedBackCustomData then unpacks the closed event's return data.
 */
package kd.bos.tlmgt.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;

/**
 * 任务进度面板：以进度界面运行后台任务，界面关闭后回调发起的插件
 */
public class TaskProgressPanelPlugin {

    /**
     * 回调发起插件的标识，发起插件在 closedCallBack 中据此识别
     */
    private static final String TASK_CLOSE_BACK = "taskCloseBack";

    /**
     * 构建任务并打开进度界面
     *
     * @param caption       任务标题
     * @param taskClassName 任务类名
     * @param plugin        发起的插件，进度界面关闭后回调其 closedCallBack
     * @param params        任务参数
     */
    public static void buildJobFormInfo(String caption, String taskClassName, AbstractListPlugin plugin, Map<String, Object> params) {
        JobFormInfo jobFormInfo = new JobFormInfo(caption, taskClassName, params, new CloseCallBack(plugin, TASK_CLOSE_BACK));
        // The progress form is shown from the calling plugin's view.
        JobForm.dispatch(jobFormInfo, plugin.getView());
    }

    /**
     * 任务通过 feedbackCustomdata 反馈的数据，没有时为空
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getFeedBackCustomData(ClosedCallBackEvent event) {
        Object returnData = event.getReturnData();
        // Anything other than a Map, null included, yields a new empty map, so callers never
        // receive null.
        return returnData instanceof Map ? (Map<String, Object>) returnData : new HashMap<>();
    }
}
