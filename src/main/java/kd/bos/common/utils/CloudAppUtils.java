/*
 * Static lookups over business apps and clouds. One turns app ids into app numbers. The others
 * find the ids of apps or clouds whose isv appears in tlmgt_standardisv.
 */
package kd.bos.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务云与应用：应用编码，以及标准ISV（tlmgt_standardisv）开发的云和应用
 */
public class CloudAppUtils {

    /**
     * 应用ID转应用编码
     */
    public static List<String> getAppNumbersById(List<String> appIds) {
        return QueryServiceHelper.query("bos_devportal_bizapp", "number", new QFilter("id", "in", appIds).toArray())
                .stream().map(v -> v.getString("number")).collect(Collectors.toList());
    }

    /**
     * 标准ISV的应用ID
     */
    public static List<Object> getStrandAppIds() {
        return getStrandIds("bos_devportal_bizapp");
    }

    /**
     * 标准ISV的云ID
     */
    public static List<Object> getStrandCloudIds() {
        return getStrandIds("bos_devportal_bizcloud");
    }

    private static List<Object> getStrandIds(String entityName) {
        // Reads every row of tlmgt_standardisv with no filter, so all listed ISVs count.
        Object[] isv = QueryServiceHelper.query("tlmgt_standardisv", "isv", null).stream()
                .map(v -> v.getString("isv")).toArray();
        // Only the keys of the cached map are kept, so callers get primary keys rather than loaded
        // objects.
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache(entityName, "id",
                new QFilter("isv", "in", isv).toArray()).keySet());
    }
}
