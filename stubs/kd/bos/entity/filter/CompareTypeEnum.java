/*
 * Stand-in of the host platform (not the real one): compare types of scheme filters.
 */
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL("=");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
