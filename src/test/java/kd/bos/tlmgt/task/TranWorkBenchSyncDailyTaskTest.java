/*
 * Runs the daily sync task through the task launcher with parameter maps. It checks the result map
 * and the word units left behind for extraction of one app, extraction of all apps, sync-only runs
 * and a failing sync.
 */
package kd.bos.tlmgt.task;

import static kd.bos.tlmgt.TestData.EN;
import static kd.bos.tlmgt.TestData.ZH;
import static kd.bos.tlmgt.TestData.sql;
import static kd.bos.tlmgt.TestData.units;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.schedule.executor.TaskLauncher;
import kd.bos.tlmgt.TestData;

class TranWorkBenchSyncDailyTaskTest {

    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    /**
     * Builds the parameter map from alternating keys and values, so arguments must come in pairs.
     */
    private static Map<String, Object> daily(Object... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        return TaskLauncher.run(TranWorkBenchSyncDailyTask.class.getName(), map);
    }

    @Test
    void extractsTheAppsFormsThenSyncsThePair() {
        // appIds "a2" extracts ap's forms first, so their texts become units under ap (a2) and its
        // cloud fi (c1).
        Map<String, Object> result = daily("isExtract", true, "srclangId", ZH, "trglangId", EN, "appIds", "a2");

        assertEquals(Map.of("success", true, "message", "同步完成"), result);
        assertEquals("Payable Invoice", units().get("ap_invoice.name").get("target"));
        assertEquals("a2", units().get("supplier.name").get("transfile.app.id"));
        assertEquals("c1", units().get("ap_payment.name").get("transfile.cloud.id"));
    }

    @Test
    void withoutAppIdsTheFormsOfAllAppsAreExtracted() {
        assertEquals(true, daily("isExtract", true, "srclangId", ZH, "trglangId", EN).get("success"));
        assertTrue(units().containsKey("ap_invoice.name"));
    }

    @Test
    void onlySyncSkipsExtractionAndThePairComesFromTheWordUnits() {
        // onlySync given as the string "TRUE" still skips extraction, so ap's forms yield no units
        // even with isExtract true.
        assertEquals(true, daily("onlySync", "TRUE", "isExtract", true, "srclangId", ZH, "trglangId", EN, "appIds", "a2").get("success"));
        assertFalse(units().containsKey("ap_invoice.name"));

        sql("update t_tlmgt_original_word set flangtext_tag = ? where fid = 101", "{\"zh_CN\":\"单号\"}");
        // Without language ids the pair is taken from the existing units, so the edited zh_CN text
        // reaches billno's source while the target stays en_US.
        assertEquals(true, daily("onlySync", true, "appIds", "").get("success"));
        assertEquals("单号", units().get("billno.name").get("source"));
        assertEquals(EN, units().get("billno.name").get("trglang"));

        // With no units left there is no pair to take, and the run reports failure.
        sql("delete from t_tlmgt_wordunit");
        Map<String, Object> failed = daily("onlySync", true, "appIds", "");
        assertEquals(false, failed.get("success"));
        assertTrue(failed.get("message").toString().endsWith("同步失败。"));
    }
}
