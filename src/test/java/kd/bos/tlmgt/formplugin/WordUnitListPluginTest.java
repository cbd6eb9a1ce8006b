/*
 * Drives the word unit list through a ListView harness and checks the rows, column captions, tips,
 * filter defaults and option lists it shows for given filter values. Filters are written as
 * strings such as "trglang.id=2", and open parses them into control filters keyed by field.
 */
package kd.bos.tlmgt.formplugin;

import static kd.bos.tlmgt.TestData.EN;
import static kd.bos.tlmgt.TestData.ZH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.filter.SchemeBaseDataFilterColumn;
import kd.bos.list.ListView;
import kd.bos.tlmgt.TestData;
import kd.bos.tlmgt.task.TranWorkBenchSyncTask;

class WordUnitListPluginTest {

    @BeforeEach
    void setUp() {
        TestData.reset();
        // Units exist before each test because the zh_CN to en_US pair is synced first.
        new TranWorkBenchSyncTask().syncData(ZH, EN);
    }

    /**
     * Opens the list with filters such as "trglang.id=2" (common, ids) or "trglang.name!=English" (scheme).
     */
    private static ListView open(String... filters) {
        Map<String, List<ControlFilter>> map = new HashMap<>();
        for (String filter : filters) {
            // Splits just before the first = or != through a lookahead, so "trglang.name!=English"
            // gives "trglang.name" and "!=English".
            String[] parts = filter.split("(?=!?=)", 2);
            // Strips the operator; an empty remainder, as in "trglang.id=", becomes an empty value
            // list, meaning nothing was chosen.
            String value = parts[1].replaceFirst("^!?=", "");
            // A leading ! selects the != compare type, and values may be comma-separated.
            map.put(parts[0], List.of(new ControlFilter(parts[1].startsWith("!") ? "!=" : "=",
                    value.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(value.split(","))))));
        }
        ListView view = new ListView(new WordUnitListPlugin(), map);
        view.open();
        return view;
    }

    private static Set<String> values(DynamicObjectCollection rows, String field) {
        // Collected into a set, so row order and duplicates do not matter.
        return rows.stream().map(v -> v.getString(field)).collect(Collectors.toSet());
    }

    @Test
    void openShowsThePairsUnitsOfTheAppAndItsCloudWithCaptions() {
        // App a1 is gl in cloud fi, so the rows are gl's billno.name and amount.name plus
        // save.name from the fi cloud file, without the wf file's approve.name.
        ListView view = open("srclang.id=1", "trglang.id=2", "transfile.app.id=a1");

        assertEquals(Set.of("billno.name", "amount.name", "save.name"), values(view.rows, "wordkey"));
        assertEquals("源文（简体中文）", view.captions.get("source"));
        assertEquals("译文（English）", view.captions.get("target"));
        assertTrue(view.tips.isEmpty());
        assertEquals("328738425610159104", view.commonColumns.get(0).getDefaultValue());
        assertEquals("=", ((SchemeBaseDataFilterColumn) view.schemeColumns.get(1)).getDefaultCompareType());
    }

    @Test
    void invalidFiltersBlankTheListWithATip() {
        // An empty target blanks the list with no tip on open; the tip appears only after search,
        // and the source caption stays plain.
        ListView noTarget = open("srclang.id=1", "trglang.id=");
        assertTrue(noTarget.rows.isEmpty());
        assertTrue(noTarget.tips.isEmpty());
        noTarget.search();
        assertEquals(List.of("源语言和目标语言不能为空。"), noTarget.tips);
        assertEquals("source", noTarget.captions.get("source"));

        // A != condition on a language in the scheme filter blanks the list with its own tip.
        ListView notEqual = open("srclang.name=简体中文", "trglang.name!=English");
        assertTrue(notEqual.rows.isEmpty());
        assertEquals(List.of("源语言和目标语言的方案查询条件只能选择【等于】。"), notEqual.tips);

        ListView noApp = open("srclang.id=1", "trglang.id=2", "transfile.app.id=");
        assertTrue(noApp.rows.isEmpty());
        assertEquals(List.of("请选择应用。"), noApp.tips);
        // Clicking extract without an app adds the same tip again and opens no message box.
        noApp.click("extract");
        assertEquals(List.of("请选择应用。", "请选择应用。"), noApp.tips);
        assertNull(noApp.messageBox);
    }

    @Test
    void searchUsesTheChangedFilters() {
        ListView view = open("srclang.id=1", "trglang.id=3", "transfile.app.id=a1");
        // The filters are changed after opening, so search must read them again. Target 2 with app
        // a2 gives only the fi cloud's save.name, because ap's forms are not yet extracted.
        view.getControlFilters().getFiltersListMap().put("trglang.id", List.of(new ControlFilter("=", List.of("2"))));
        view.getControlFilters().getFiltersListMap().put("transfile.app.id", List.of(new ControlFilter("=", List.of("a2"))));
        view.search();

        assertEquals(Set.of("save.name"), values(view.rows, "wordkey"));
        assertEquals("译文（English）", view.captions.get("target"));
    }

    @Test
    void optionListsLeaveOutWhatTheRulesExclude() {
        // The target options are en_US and ja_JP, leaving out the chosen source zh_CN and the
        // disabled zh_TW. Of c1's apps gl and ap, only ap is offered.
        ListView common = open("srclang.id=1", "trglang.id=2", "transfile.cloud.id=c1");
        assertEquals(Set.of("zh_CN"), values(common.options("srclang.name"), "number"));
        assertEquals(Set.of("en_US", "ja_JP"), values(common.options("trglang.name"), "number"));
        assertEquals(Set.of("ap"), values(common.options("transfile.app.name"), "number"));

        // With name filters from the scheme, the source options stay zh_CN even when English is
        // chosen, and the target holds only ja_JP.
        ListView scheme = open("srclang.name=English", "trglang.name=日本語");
        assertEquals(Set.of("zh_CN"), values(scheme.options("srclang.name"), "number"));
        assertEquals(Set.of("ja_JP"), values(scheme.options("trglang.name"), "number"));
        assertEquals(Set.of("zh_CN"), values(open("srclang.name=English").options("srclang.name"), "number"));
    }

    @Test
    void extractRunsTheDailyTaskAndTheClosedBoxRefreshesTheList() {
        // Before extraction, app a2 shows only the cloud word save.name.
        ListView view = open("srclang.id=1", "trglang.id=2", "transfile.app.id=a2");
        assertEquals(Set.of("save.name"), values(view.rows, "wordkey"));
        // System.out is captured to check the sync log line and restored in finally, so a failure
        // does not leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            view.click("extract");
        } finally {
            System.setOut(out);
        }

        assertTrue(printed.toString().contains("同步文件词条 srcLangId:1,trgLangId:2"));
        assertEquals("同步完成 [关闭]", view.messageBox);
        // Closing the box refreshes the list, which now includes the three texts of ap's forms
        // extracted by the click.
        view.closeMessageBox();
        assertEquals(Set.of("save.name", "ap_invoice.name", "supplier.name", "ap_payment.name"), values(view.rows, "wordkey"));
    }
}
