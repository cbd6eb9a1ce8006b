/*
 * Runs the sync task for language pairs over the TestData originals. It checks the translation
 * files and word units the task creates, updates, keeps and deletes. It also covers how the task
 * rejects bad ids, a held lock and unparsable text.
 */
package kd.bos.tlmgt.task;

import static kd.bos.tlmgt.TestData.EN;
import static kd.bos.tlmgt.TestData.ZH;
import static kd.bos.tlmgt.TestData.sql;
import static kd.bos.tlmgt.TestData.units;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.TaskLauncher;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.tlmgt.TestData;

class TranWorkBenchSyncTaskTest {

    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    private static Map<String, Object> sync(Object srclangId, Object trglangId) {
        return TaskLauncher.run(TranWorkBenchSyncTask.class.getName(), Map.of("srclangId", srclangId, "trglangId", trglangId));
    }

    @Test
    void syncCreatesTranslationFilesAndWordUnits() {
        assertEquals(Map.of("success", true, "message", "同步完成。"), sync(ZH, EN));

        Map<String, DynamicObject> units = units();
        // All four original words have a zh_CN source, so each becomes one unit.
        assertEquals(4, units.size());
        DynamicObject billno = units.get("billno.name");
        assertEquals("单据编号", billno.get("source"));
        // Word 101 already holds an en_US text, so its unit starts translated, while amount.name
        // lacks en_US and stays INITIAL.
        assertEquals("Bill No.", billno.get("target"));
        assertEquals("TRANSLATED", billno.get("translatestate"));
        assertEquals(ZH, billno.get("srclang"));
        assertEquals(EN, billno.get("trglang"));
        assertEquals("c1", billno.get("transfile.cloud.id"));
        assertEquals("a1", billno.get("transfile.app.id"));
        assertNull(units.get("amount.name").get("target"));
        assertEquals("INITIAL", units.get("amount.name").get("translatestate"));
        // a cloud file has only its cloud, a wf file neither
        assertEquals(" ", units.get("save.name").get("transfile.app.id"));
        assertEquals(" ", units.get("approve.name").get("transfile.cloud.id"));
        // After the sync every original word has status "1", the code of PushStatusEnum.PUSHED.
        assertEquals(4, QueryServiceHelper.query("tlmgt_original_word", "id", new QFilter("status", "=", "1").toArray()).size());
    }

    @Test
    void secondSyncUpdatesKeepsAndDeletes() {
        sync(ZH, EN);
        Map<String, DynamicObject> before = units();
        // Word 101 gets new texts in both languages, word 102 and the wf file 13 are removed.
        sql("update t_tlmgt_original_word set flangtext_tag = ? where fid = 101", "{\"zh_CN\":\"单号\",\"en_US\":\"No.\"}");
        sql("delete from t_tlmgt_original_word where fid = 102");
        sql("delete from t_tlmgt_original_file where fid = 13");
        // an unchanged pushed word leaves its unit alone, so a mark on it stays
        sql("update t_tlmgt_wordunit set ftranslatestate = 'MARK' where fwordkey = 'save.name'");

        assertEquals(true, sync(ZH, EN).get("success"));

        Map<String, DynamicObject> after = units();
        // Only billno.name and save.name remain; billno keeps its unit id with the new texts, and
        // the wf translation files go with file 13.
        assertEquals(2, after.size());
        assertEquals(before.get("billno.name").get("id"), after.get("billno.name").get("id"));
        assertEquals("单号", after.get("billno.name").get("source"));
        assertEquals("No.", after.get("billno.name").get("target"));
        assertEquals("MARK", after.get("save.name").get("translatestate"));
        assertEquals(0, QueryServiceHelper.query("tlmgt_transfile", "id", new QFilter("resourcetype", "=", 3L).toArray()).size());
    }

    @Test
    void metadataFilesOfACloudWithoutOriginalsAreDeleted() {
        sync(ZH, EN);
        // Moving file 11 to cloud sales and app crm moves billno's unit to c2 and a3, leaving the
        // old fi metadata translation file without originals.
        sql("update t_tlmgt_original_file set fdomainidentifier = 'sales', fmoduleidentifier = 'crm' where fid = 11");

        sync(ZH, EN);

        Map<String, DynamicObject> units = units();
        assertEquals("c2", units.get("billno.name").get("transfile.cloud.id"));
        assertEquals("a3", units.get("billno.name").get("transfile.app.id"));
        assertEquals(1, QueryServiceHelper.query("tlmgt_transfile", "id", new QFilter("resourcetype", "=", 1L).toArray()).size());
    }

    @Test
    void aStaleFilesUnitsGoInEveryPair() {
        // A second wf file keeps wf translation files alive while units are made for en_US and for
        // ja_JP (id 3).
        sql("insert into t_tlmgt_original_file (fid, fresourcetype, ffilecode) values (14, 'wf', 'wf_reject')");
        sync(ZH, EN);
        sync(ZH, 3L);
        sql("delete from t_tlmgt_original_file where fid = 13");

        // Syncing only zh_CN to en_US still removes approve.name from the ja_JP pair once its file
        // is gone.
        sync(ZH, EN);

        assertFalse(units(new QFilter("trglang", "=", 3L)).containsKey("approve.name"));
    }

    @Test
    void wordsWithoutSourceOrTooLongAreSkipped() {
        // Word 101 loses its zh_CN source, while 102's source and 103's target are 1025 characters
        // long; only approve.name passes.
        sql("update t_tlmgt_original_word set flangtext_tag = ? where fid = 101", "{\"en_US\":\"Bill No.\"}");
        sql("update t_tlmgt_original_word set flangtext_tag = ? where fid = 102", "{\"zh_CN\":\"" + "长".repeat(1025) + "\"}");
        sql("update t_tlmgt_original_word set flangtext_tag = ? where fid = 103", "{\"zh_CN\":\"保存\",\"en_US\":\"" + "S".repeat(1025) + "\"}");

        sync(ZH, EN);

        assertEquals(Set.of("approve.name"), units().keySet());
    }

    @Test
    void rejectsMissingOrEqualIdsAndAHeldLock() {
        Map<String, Object> failed = Map.of("success", false, "message", "同步失败。");
        // A null id and an equal source and target both fail with the generic message.
        assertEquals(failed, new TranWorkBenchSyncTask().syncData(null, EN));
        assertEquals(failed, sync(EN, EN));

        // Holding the task's lock name from another owner makes the sync return the busy message
        // and create no units.
        DLock lock = DLock.create("local-TranWorkBenchSyncTask", "other");
        assertTrue(lock.tryLock());
        try {
            assertEquals(Map.of("success", false, "message", "正在同步中，请稍后再试。"), sync(ZH, EN));
        } finally {
            lock.unlock();
        }
        assertTrue(units().isEmpty());

        // Unparsable langtext_tag fails the whole sync and leaves no unit for that word.
        sql("update t_tlmgt_original_word set flangtext_tag = 'not json' where fid = 101");
        assertEquals(failed, sync(ZH, EN));
        assertFalse(units().containsKey("billno.name"));
    }
}
