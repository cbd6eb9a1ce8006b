/*
 * Synchronises workbench file words for one source/target language pair, while a distributed lock
 * keeps concurrent runs in the same account from overlapping. execute reads the pair from the
 * scheduler parameters and delegates to syncData, which TranWorkBenchSyncDailyTask also calls
 * directly. syncData always returns a map with "success" and a localized "message" and never
 * throws out of the sync step.
 */
package kd.bos.tlmgt.task;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.tlmgt.formplugin.TranWorkBench;

/**
 * 翻译工作台同步任务（定时调度）。
 */
public class TranWorkBenchSyncTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(TranWorkBenchSyncTask.class);
    private static final String TRAN_WORK_BENCH_SYNC_TASK = "TranWorkBenchSyncTask";
    private static final String SPLIT = "-";

    /**
     * 在任务调度中，调用此方法，利用requestContext和customParams可获取上下文信息
     *
     * @param requestContext - 请求上下文
     * @param customParams   - 保存本次执行的入参，统称为customParams
     * @throws KDException - 与业务相关的异常，由调用方滤取，用于跟踪任务的异常情况
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> customParams) throws KDException {
        Object srclangId = customParams.get("srclangId");
        Object trglangId = customParams.get("trglangId");
        Map<String, Object> resultMap = syncData(srclangId, trglangId);
        // 反馈结果
        this.feedbackCustomdata(resultMap);
    }


    public Map<String, Object> syncData(Object srclangId, Object trglangId) {
        Map<String, Object> resultMap = new HashMap<>(16);
        // The check rejects a missing id and also rejects a pair whose source equals its target,
        // such as 5 and 5, before any lock is taken.
        if (null == srclangId || null == trglangId || Objects.equals(srclangId, trglangId)) {
            logger.error("同步失败,srclangId或trglangId为空。");
            resultMap.put("success", Boolean.FALSE);
            resultMap.put("message", ResManager.loadKDString("同步失败。", "TranWorkBenchSyncTask_0", "bos-tlmgt-formplugin"));
            return resultMap;
        }
        // The task number is used only in log lines and as the second argument to DLock.create.
        // For example, ids 1 and 2 give "1-2".
        String taskNo = srclangId + SPLIT + trglangId;
        // The lock name is built only from the account id and a fixed suffix, so it does not
        // differ between language pairs.
        String lockKey = RequestContext.get().getAccountId() + SPLIT + TRAN_WORK_BENCH_SYNC_TASK;
        DLock lock = DLock.create(lockKey, taskNo);
        // The caller does not wait: if the lock is held, a "sync in progress" failure is returned
        // at once.
        boolean tryLock = lock.tryLock();
        if (!tryLock) {
            logger.error("同步任务正在进行中,taskNo:{}", taskNo);
            resultMap.put("success", Boolean.FALSE);
            resultMap.put("message", ResManager.loadKDString("正在同步中，请稍后再试。", "TranWorkBenchSyncTask_1", "bos-tlmgt-formplugin"));
            return resultMap;
        }
        try {
            logger.info("同步开始,taskNo:{}", taskNo);
            TranWorkBench.saveOrUpdateFileWord(srclangId, trglangId);
            logger.info("同步完成,taskNo:{}", taskNo);
            resultMap.put("success", Boolean.TRUE);
            resultMap.put("message", ResManager.loadKDString("同步完成。", "TranWorkBenchSyncTask_2", "bos-tlmgt-formplugin"));
        } catch (Exception e) {
            logger.error("同步失败,taskNo:{}", taskNo, e);
            resultMap.put("success", Boolean.FALSE);
            resultMap.put("message", ResManager.loadKDString("同步失败。", "TranWorkBenchSyncTask_0", "bos-tlmgt-formplugin"));
        } finally {
            // The unlock runs only after tryLock succeeded, because the failed-lock path returned
            // earlier.
            lock.unlock();
        }
        return resultMap;
    }
}
