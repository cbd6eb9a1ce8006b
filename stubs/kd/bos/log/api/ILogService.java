/*
 * Stand-in of the host platform (not the real one): the operation-log service.
 */
package kd.bos.log.api;

public interface ILogService {

    void addLog(AppLogInfo logInfo);
}
