/*
 * Checks that an extract run turns the forms of app ap into original files and words. It also
 * checks that later runs, with and without diff, follow edited, added and deleted texts and forms.
 */
package kd.bos.tlmgt.business.extract.execute;

import static kd.bos.tlmgt.TestData.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.common.enums.EnableEnum;
import kd.bos.common.enums.OperationTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.tlmgt.TestData;
import kd.bos.tlmgt.business.extract.dto.ExecuteParam;
import kd.bos.tlmgt.business.extract.execute.ods.model.dto.ExecuteProgressResult;

class SchemeExecuteServiceTest {

    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    /**
     * Returns the progress straight after the call, which works because schemeExecute has finished
     * by then.
     */
    private static ExecuteProgressResult extract(EnableEnum diff, List<String> appNumbers) {
        ExecuteParam param = new ExecuteParam();
        param.setOperationType(OperationTypeEnum.EXTRACT.getType());
        param.setDiff(diff.getCode());
        param.setAppNumbers(appNumbers);
        SchemeExecuteService service = SchemeExecuteService.getInstance();
        return service.queryExecuteProgress(service.schemeExecute(param));
    }

    /**
     * Maps each word of the ap_ files to its itemtype and zh_CN text, e.g. supplier.name to "name
     * 供应商", so one equality checks keys, item types and texts.
     */
    private static Map<String, String> words() {
        return QueryServiceHelper.query("tlmgt_original_word", "wordkey,itemtype,langtext_tag,fileid.filecode", null).stream()
                .filter(v -> v.getString("fileid.filecode").startsWith("ap_"))
                .collect(Collectors.toMap(v -> v.getString("wordkey"), v -> v.getString("itemtype") + " " + JSON.parseObject(v.getString("langtext_tag")).get("zh_CN")));
    }

    @Test
    void formsBecomeOriginalFilesAndWords() {
        ExecuteProgressResult progress = extract(EnableEnum.N, List.of("ap"));

        assertTrue(progress.getDone());
        assertTrue(progress.getSuccess());
        // One activity because the filter names a single app.
        assertEquals(1, progress.getExecuteActivityResults().size());
        DynamicObject file = QueryServiceHelper.queryOne("tlmgt_original_file",
                "resourcetype,resourcefiletype,domainidentifier,moduleidentifier,resourceidentifier,filename,fileversion",
                new QFilter("filecode", "=", "ap_invoice").toArray());
        // domainidentifier is fi because ap belongs to cloud c1, whose number is fi.
        assertEquals("{resourcetype=metadata, resourcefiletype=BillFormModel, domainidentifier=fi, moduleidentifier=ap, "
                + "resourceidentifier=ap_invoice, filename=应付发票, fileversion=1}", file.toString());
        assertEquals(Map.of("ap_invoice.name", "name 应付发票",
                "supplier.name", "name 供应商", "ap_payment.name", "name 付款单"), words());
        // without app numbers every app is extracted
        assertEquals(3, extract(EnableEnum.N, null).getExecuteActivityResults().size());
    }

    @Test
    void extractingAgainFollowsChangesAndDiffSkipsUnchangedVersions() {
        extract(EnableEnum.N, List.of("ap"));
        // f1 changes supplier.name, adds vendor.name and drops ap_invoice.name, but keeps version
        // 1.
        sql("update t_bos_formmeta set ftexts = ? where fid = 'f1'", "{\"supplier.name\":{\"zh_CN\":\"供应商2\"},\"vendor.name\":{\"zh_CN\":\"厂商\"}}");
        sql("delete from t_bos_formmeta where fid = 'f2'");

        // Diff skips f1 since its version is still 1, so its old words stay, while f2's file and
        // word go because vanished forms are handled regardless of diff.
        extract(EnableEnum.Y, List.of("ap"));
        assertEquals(Map.of("ap_invoice.name", "name 应付发票",
                "supplier.name", "name 供应商"), words());

        // A full run rewrites f1: supplier.name is updated, vendor.name added and ap_invoice.name
        // deleted.
        extract(EnableEnum.N, List.of("ap"));
        assertEquals(Map.of("supplier.name", "name 供应商2", "vendor.name", "name 厂商"), words());

        // Raising the version to 2 makes diff process f1 again, removing supplier.name.
        sql("update t_bos_formmeta set ftexts = ?, fversion = '2' where fid = 'f1'", "{\"vendor.name\":{\"zh_CN\":\"厂商\"}}");
        extract(EnableEnum.Y, List.of("ap"));
        assertEquals(Map.of("vendor.name", "name 厂商"), words());
    }
}
