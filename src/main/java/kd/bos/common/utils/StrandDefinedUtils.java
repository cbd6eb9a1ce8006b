/*
 * Returns the ids of languages flagged isstandard "1" in inte_language. The enable flag is not
 * checked, so disabled preset languages are returned too.
 */
package kd.bos.common.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 标准（预置）定义
 */
public class StrandDefinedUtils {

    /**
     * 预置语言的ID
     */
    public static List<Object> getStrandLanguages() {
        return QueryServiceHelper.query("inte_language", "id", new QFilter("isstandard", "=", "1").toArray())
                .stream().map(v -> v.get("id")).collect(Collectors.toList());
    }
}
