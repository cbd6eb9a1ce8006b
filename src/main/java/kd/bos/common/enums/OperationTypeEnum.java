/*
 * Names the operations a scheme run accepts; EXTRACT, coded "extract", is the only one.
 */
package kd.bos.common.enums;

/**
 * 方案执行的操作类型
 */
public enum OperationTypeEnum {
    EXTRACT("extract");

    private final String type;

    OperationTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
