/*
 * Immutable snapshot of a scheme run, stored per execute id: done, overall success and one
 * activity result per app. SchemeExecuteService sets success only when every activity succeeded;
 * the list is held as passed in, not copied.
 */
package kd.bos.tlmgt.business.extract.execute.ods.model.dto;

import java.util.List;

/**
 * 方案执行进度
 */
public class ExecuteProgressResult {

    private final Boolean done;
    private final Boolean success;
    private final List<ExecuteActivityResult> executeActivityResults;

    public ExecuteProgressResult(Boolean done, Boolean success, List<ExecuteActivityResult> executeActivityResults) {
        this.done = done;
        this.success = success;
        this.executeActivityResults = executeActivityResults;
    }

    public Boolean getDone() {
        return done;
    }

    public Boolean getSuccess() {
        return success;
    }

    public List<ExecuteActivityResult> getExecuteActivityResults() {
        return executeActivityResults;
    }
}
