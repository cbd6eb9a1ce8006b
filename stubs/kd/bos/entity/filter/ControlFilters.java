/*
 * Stand-in of the host platform (not the real one): the filter panel's conditions by field key.
 */
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

public class ControlFilters {

    private final Map<String, List<ControlFilter>> filtersListMap;

    public ControlFilters(Map<String, List<ControlFilter>> filtersListMap) {
        this.filtersListMap = filtersListMap;
    }

    public Map<String, List<ControlFilter>> getFiltersListMap() {
        return filtersListMap;
    }
}
