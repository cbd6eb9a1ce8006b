/*
 * Runs the scheduled daily translation-workbench job in two stages: it first optionally starts a
 * source-data extraction and waits for it, then syncs one source/target language pair by handing
 * it to TranWorkBenchSyncTask.syncData. execute fixes that order, so extraction always finishes or
 * times out before the sync starts; an interrupt while waiting ends the task. The pair comes either
 * from the task parameters or from the word-unit table. The final success/message map is reported
 * back to the scheduler through feedbackCustomdata.
 */
package kd.bos.tlmgt.task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.common.enums.EnableEnum;
import kd.bos.common.enums.OperationTypeEnum;
import kd.bos.common.utils.CloudAppUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.tlmgt.business.extract.dto.ExecuteParam;
import kd.bos.tlmgt.business.extract.execute.SchemeExecuteService;
import kd.bos.tlmgt.business.extract.execute.ods.model.dto.ExecuteActivityResult;
import kd.bos.tlmgt.business.extract.execute.ods.model.dto.ExecuteProgressResult;

/**
 * 翻译工作台每日同步任务（定时调度）。
 */
public class TranWorkBenchSyncDailyTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(TranWorkBenchSyncDailyTask.class);

    /**
     * 在任务调度中，调用此方法，利用requestContext和customParams可获取上下文信息
     *
     * @param requestContext - 请求上下文
     * @param customParams   - 保存本次执行的入参，统称为customParams
     * @throws KDException - 与业务相关的异常，由调用方滤取，用于跟踪任务的异常情况
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> customParams) throws KDException {
        // 入参获取diff和onlySync
        String diff = customParams.getOrDefault("diff", EnableEnum.N.getCode()).toString();
        // Only the text "true", in any letter case, skips extraction later, because extracted2Ori
        // reads it with Boolean.parseBoolean.
        String onlySync = customParams.getOrDefault("onlySync", "false").toString();
        // 业务应用Ids
        Object appIdsObj = customParams.get("appIds");
        // appIds is optional: without it no app filter is set.
        String appIds = appIdsObj == null ? null : appIdsObj.toString();

        // 源数据抽取
        extracted2Ori(onlySync, diff, appIds);

        // 转换结果保存
        Map<String, Object> resultMap = save2Trans(customParams);
        // 结果反馈
        this.feedbackCustomdata(resultMap);
    }


    /**
     * 保存4转换
     *
     * @param customParams 自定义请求参数
     * @return {@code Map<String, Object>} 同步结果信息
     */
    private static Map<String, Object> save2Trans(Map<String, Object> customParams) {
        // 获取语言Map
        Map<String, Object> langMap = getLangMap(customParams);
        LOGGER.info("TranWorkBenchSyncDailyTask，langMap.size：{}", langMap.size());
        // 源语言与目标语言
        Object srclangId = langMap.get("srclangId");
        Object trglangId = langMap.get("trglangId");
        // Either id may be null, for example when the word-unit table is empty; syncData then
        // returns a failure instead of throwing.
        LOGGER.info("TranWorkBenchSyncDailyTask开始同步， srclangId：{}，trglangId：{}", srclangId, trglangId);
        StringBuilder resultStr = new StringBuilder();
        TranWorkBenchSyncTask task = new TranWorkBenchSyncTask();
        Map<String, Object> resMap = task.syncData(srclangId, trglangId);
        // The cast relies on syncData always putting a Boolean under "success", which it does on
        // every return path.
        if (!(Boolean) resMap.get("success")) {
            resultStr.append("srclangId:").append(srclangId).append("trglangId:").append(trglangId).append(resMap.get("message"));
        }
        LOGGER.info("TranWorkBenchSyncDailyTask同步完成， srclangId：{}，trglangId：{}", srclangId, trglangId);
        Map<String, Object> resultMap = new HashMap<>(16);
        // An empty builder means the single sync call succeeded, so the success flag follows
        // directly from whether a failure message was appended.
        if (resultStr.length() == 0) {
            resultMap.put("success", Boolean.TRUE);
            resultMap.put("message", ResManager.loadKDString("同步完成", "TranWorkBenchSyncDailyTask_0", "bos-tlmgt-formplugin"));
        } else {
            resultMap.put("success", Boolean.FALSE);
            resultMap.put("message", resultStr.toString());
        }
        return resultMap;
    }


    /**
     * 源数据抽取4ori
     *
     * @param onlySync onlySync
     * @param diff     diff
     * @param appIds   业务应用Ids
     */
    private static void extracted2Ori(String onlySync, String diff, String appIds) {
        // 仅同步时不抽取源数据
        if (Boolean.parseBoolean(onlySync)) {
            // Returning here skips both starting the extraction and the polling wait, so the sync
            // runs at once.
            return;
        }
        // 抽取源数据
        SchemeExecuteService instance = SchemeExecuteService.getInstance();
        ExecuteParam param = new ExecuteParam();
        param.setOperationType(OperationTypeEnum.EXTRACT.getType());
        param.setDiff(diff);
        // 业务应用Numbers
        if (StringUtils.isNotBlank(appIds)) {
            // A comma-separated list such as "a,b" becomes ["a","b"] before it is mapped to app
            // numbers; a blank value leaves the app filter unset.
            param.setAppNumbers(CloudAppUtils.getAppNumbersById(Arrays.asList(appIds.split(","))));
        }
        Long executeId = instance.schemeExecute(param);

        // 等待执行完成通过executeId查询执行进度
        long totalTime = 3 * 60 * 60 * 1000L;
        // The wait allows 3 h = 10,800,000 ms and polls every 60,000 ms, so there are at most
        // about 180 progress checks.
        long period = 1000L * 60;
        long start = System.currentTimeMillis();
        while (true) {
            // The timeout is checked before each query, so a run still in progress after three
            // hours is abandoned without any error, and the sync still proceeds.
            if (System.currentTimeMillis() - start >= totalTime) {
                break;
            }
            // 查询执行结果
            ExecuteProgressResult progress = instance.queryExecuteProgress(executeId);
            // A finished but failed extraction is only logged with its activity ids and is not
            // thrown, so the sync stage runs even after a failed extraction.
            if (progress.getDone()) {
                if (!progress.getSuccess()) {
                    LOGGER.error("抽取失败，executeId：" + executeId + "，ActivityId：" + Arrays.toString(progress.getExecuteActivityResults().stream().map(ExecuteActivityResult::getActivityId).toArray()));
                }
                break;
            }

            try {
                TimeUnit.MILLISECONDS.sleep(period);
            } catch (InterruptedException e) {
                LOGGER.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw new KDException(e);
            }
        }
    }

    /**
     * 获取语言映射
     *
     * @param customParams 自定义请求参数
     * @return {@code Map<String, Object>} 语言映射
     */
    private static Map<String, Object> getLangMap(Map<String, Object> customParams) {
        Map<String, Object> langMap = new HashMap<>();

        boolean isExtract = (Boolean) customParams.getOrDefault("isExtract", false);
        if (isExtract) {
            langMap.put("srclangId", customParams.get("srclangId"));
            langMap.put("trglangId", customParams.get("trglangId"));
        } else {
            // There is no ORDER BY, and each row overwrites the same two keys, so only the last
            // returned pair is used. For example, rows (1,2) then (1,3) yield source 1 and target
            // 3.
            String sql = "select distinct fsrclang, ftrglang from t_tlmgt_wordunit";
            DB.query(new DBRoute("sys.t9n"), sql, resultSet -> {
                while (resultSet.next()) {
                    langMap.put("srclangId", resultSet.getLong("fsrclang"));
                    langMap.put("trglangId", resultSet.getLong("ftrglang"));
                }
                return null;
            });
        }
        return langMap;
    }
}
