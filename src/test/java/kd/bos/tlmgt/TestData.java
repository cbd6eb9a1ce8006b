/*
 * Test fixture shared by the tlmgt tests: reset reloads a fixed data set, sql edits tables
 * directly to simulate outside changes, and units reads the resulting word units.
 */
package kd.bos.tlmgt;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.TaskLauncher;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Test data: languages (zh_CN 1, en_US 2, ja_JP 3 enabled, zh_TW 4 not), the strand ISV "std" with its cloud
 * fi (c1) and app gl (a1), the app ap (a2) in fi, the cloud sales (c2) with its app crm (a3), original files
 * of the three resource types with their words, and two forms of ap.
 */
public final class TestData {

    /**
     * Ids of zh_CN and en_US in inte_language, used as the source and target of most syncs.
     */
    public static final long ZH = 1L;
    public static final long EN = 2L;

    public static void reset() {
        // Every test class shown calls this in setUp, so each test starts from the same rows. Word
        // langtext_tag values are JSON objects keyed by language number; e.g. word 102 holds only
        // zh_CN, while word 101 holds zh_CN and en_US. Both forms of ap are at version 1 and f2
        // has no modeltype. tlmgt_transfile and tlmgt_wordunit start empty, so units exist only
        // after a sync.
        TaskLauncher.load("""
                {"inte_language": [
                  {"id": 1, "number": "zh_CN", "name": "简体中文", "enable": "1", "isstandard": "1"},
                  {"id": 2, "number": "en_US", "name": "English", "enable": "1", "isstandard": "1"},
                  {"id": 3, "number": "ja_JP", "name": "日本語", "enable": "1", "isstandard": "1"},
                  {"id": 4, "number": "zh_TW", "name": "繁體中文", "enable": "0", "isstandard": "1"}],
                 "tlmgt_standardisv": [{"id": 1, "isv": "std"}],
                 "bos_devportal_bizcloud": [{"id": "c1", "number": "fi", "name": "财务云", "isv": "std"},
                  {"id": "c2", "number": "sales", "name": "营销云", "isv": "acme"}],
                 "bos_devportal_bizapp": [{"id": "a1", "number": "gl", "name": "总账", "isv": "std", "bizcloud": "c1"},
                  {"id": "a2", "number": "ap", "name": "应付", "isv": "acme", "bizcloud": "c1"},
                  {"id": "a3", "number": "crm", "name": "客户", "isv": "acme", "bizcloud": "c2"}],
                 "tlmgt_original_file": [
                  {"id": 11, "resourcetype": "metadata", "domainidentifier": "fi", "moduleidentifier": "gl", "filecode": "gl_voucher", "filename": "凭证"},
                  {"id": 12, "resourcetype": "cloud", "domainidentifier": "fi", "filecode": "fi_common"},
                  {"id": 13, "resourcetype": "wf", "filecode": "wf_approve"}],
                 "tlmgt_original_word": [
                  {"id": 101, "fileid": 11, "wordkey": "billno.name", "itemtype": "name", "langtext_tag": {"zh_CN": "单据编号", "en_US": "Bill No."}},
                  {"id": 102, "fileid": 11, "wordkey": "amount.name", "itemtype": "name", "langtext_tag": {"zh_CN": "金额"}},
                  {"id": 103, "fileid": 12, "wordkey": "save.name", "itemtype": "name", "langtext_tag": {"zh_CN": "保存", "en_US": "Save"}},
                  {"id": 104, "fileid": 13, "wordkey": "approve.name", "itemtype": "name", "langtext_tag": {"zh_CN": "审批", "en_US": "Approve"}}],
                 "bos_formmeta": [
                  {"id": "f1", "number": "ap_invoice", "name": "应付发票", "bizapp": "a2", "modeltype": "BillFormModel", "version": "1",
                   "texts": {"ap_invoice.name": {"zh_CN": "应付发票", "en_US": "Payable Invoice"}, "supplier.name": {"zh_CN": "供应商"}}},
                  {"id": "f2", "number": "ap_payment", "name": "付款单", "bizapp": "a2", "version": "1", "texts": {"ap_payment.name": {"zh_CN": "付款单"}}}],
                 "tlmgt_transfile": [], "tlmgt_wordunit": []}""");
    }

    /**
     * Writes to the physical t_ tables with their f-prefixed columns, bypassing the services, to
     * simulate data changed between runs.
     */
    public static void sql(String sql, Object... params) {
        DB.execute(sql, params);
    }

    /**
     * Word units by word key, with their file's cloud and app ids.
     */
    public static Map<String, DynamicObject> units(QFilter... filters) {
        // Keyed by wordkey, so when several units share a key only the last one read survives;
        // pass a filter such as trglang = 3 to read one language pair.
        Map<String, DynamicObject> units = new HashMap<>();
        QueryServiceHelper.query("tlmgt_wordunit", "id,wordkey,source,target,translatestate,srclang,trglang,transfile.cloud.id,transfile.app.id", filters)
                .forEach(v -> units.put(v.getString("wordkey"), v));
        return units;
    }

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestData() {
    }
}
