/*
 * Maps a yes/no flag to the string codes "1" and "0".
 */
package kd.bos.common.enums;

/**
 * 是否启用
 */
public enum EnableEnum {
    Y("1"),
    N("0");

    private final String code;

    EnableEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
