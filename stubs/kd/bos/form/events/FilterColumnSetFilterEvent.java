/*
 * Stand-in of the host platform (not the real one): the options of one common-filter field, with the values the other common-filter fields hold.
 */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class FilterColumnSetFilterEvent extends SetFilterEvent {

    private final Function<String, List<Object>> commonFilterValues;

    public FilterColumnSetFilterEvent(String fieldName, Function<String, List<Object>> commonFilterValues) {
        super(fieldName, new ArrayList<>());
        this.commonFilterValues = commonFilterValues;
    }

    public List<Object> getCommonFilterValue(String fieldName) {
        return commonFilterValues.apply(fieldName);
    }
}
