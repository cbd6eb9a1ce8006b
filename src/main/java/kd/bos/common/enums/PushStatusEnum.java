/*
 * Holds the status code for pushed original text; PUSHED, coded "1", is the only value.
 */
package kd.bos.common.enums;

/**
 * 原始文本推送状态
 */
public enum PushStatusEnum {
    PUSHED("1");

    private final String type;

    PushStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
