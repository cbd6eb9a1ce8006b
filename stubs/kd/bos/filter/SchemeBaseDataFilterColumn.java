/*
 * Stand-in of the host platform (not the real one): a base-data column of the scheme filter.
 */
package kd.bos.filter;

public class SchemeBaseDataFilterColumn extends FilterColumn {

    private String defaultCompareType;

    public SchemeBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }

    public String getDefaultCompareType() {
        return defaultCompareType;
    }

    public void setDefaultCompareType(String defaultCompareType) {
        this.defaultCompareType = defaultCompareType;
    }
}
