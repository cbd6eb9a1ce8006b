/*
 * Immutable outcome of extracting one app during a scheme run: a freshly generated activity id and
 * whether that app's extraction finished without an exception.
 */
package kd.bos.tlmgt.business.extract.execute.ods.model.dto;

/**
 * 方案执行中一个应用的抽取结果
 */
public class ExecuteActivityResult {

    private final Long activityId;
    private final Boolean success;

    public ExecuteActivityResult(Long activityId, Boolean success) {
        this.activityId = activityId;
        this.success = success;
    }

    public Long getActivityId() {
        return activityId;
    }

    public Boolean getSuccess() {
        return success;
    }
}
