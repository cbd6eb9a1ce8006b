/*
 * Carries the inputs of one scheme run to SchemeExecuteService: the operation type code, the diff
 * flag code and the app numbers that limit extraction.
 */
package kd.bos.tlmgt.business.extract.dto;

import java.util.List;

/**
 * 方案执行参数
 */
public class ExecuteParam {

    /**
     * 操作类型，见 OperationTypeEnum
     */
    private String operationType;
    /**
     * 是否差异抽取，见 EnableEnum：是时只抽取版本有变化的表单
     */
    private String diff;
    /**
     * 业务应用编码，为空时抽取全部应用
     */
    private List<String> appNumbers;

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getDiff() {
        return diff;
    }

    /**
     * Only EnableEnum.Y's code "1" turns diff on; any other value, null included, means every form
     * is rewritten.
     */
    public void setDiff(String diff) {
        this.diff = diff;
    }

    public List<String> getAppNumbers() {
        return appNumbers;
    }

    public void setAppNumbers(List<String> appNumbers) {
        this.appNumbers = appNumbers;
    }
}
