/*
 * Stand-in of the host platform (not the real one): hands out platform services; its log service
 * prints each entry.
 */
package kd.bos.service;

import kd.bos.log.api.ILogService;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        if (type == ILogService.class) {
            return type.cast((ILogService) info -> System.out.println("操作日志：" + info));
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
