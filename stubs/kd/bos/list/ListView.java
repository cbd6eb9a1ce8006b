/*
 * Stand-in of the host platform's list form (not the real one) for the tlmgt_wordunit list, with
 * its plugin attached, and the example that plays it from the command line:
 *   ListView [field=value ...] [search] [option=<filter field>] [click=<toolbar item>] ...
 * "srclang.id=1", "trglang.id=2", "transfile.app.id=a,b" and "transfile.cloud.id=c" fill the common
 * filter with ids (an empty value leaves the field empty); "srclang.name=English" or
 * "trglang.name!=English" fill the scheme filter with a name and its compare type. The list opens
 * (filterContainerInit, setFilter, beforeCreateListColumns), then each action runs in turn: search
 * queries again, option shows the rows a filter field offers, click fires the toolbar item and
 * closes the message box it raises, and a filter value changes the panel for the next search.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeBaseDataFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterColumnSetFilterEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Drives the plugin through a list's events from the command line. In main, option= and click=
 * arguments and anything not shaped like field=value are actions, and once one action is seen
 * every later argument is one too, so filters must come first. Any filter key ending in .name puts
 * the view in scheme mode: plugin defaults on common columns are then ignored, and options use the
 * F7 event instead of the common-filter one; otherwise each default becomes an = condition on its
 * .id key unless that key was given. query skips conditions with no value or an empty first value,
 * turns .id keys into in filters over all values (transfile.app.id=a,b gives transfile.app.id in
 * [a, b]) and compares other keys with their first value only. Only billlistap yields a control,
 * the page cache is this view, and a caption stays the field key unless the plugin sets one.
 */
public class ListView implements IListView, IPageCache {

    private static final String FIELDS = "wordkey,source,target,srclang.name,trglang.name,transfile.cloud.number,transfile.app.number";

    private final AbstractListPlugin plugin;
    private final ControlFilters controlFilters;
    private final boolean scheme;
    private final Map<String, String> pageCache = new HashMap<>();
    private final BillList billList = new BillList(this::query);
    public final List<FilterColumn> commonColumns = Stream.of("srclang.name", "trglang.name", "transfile.app.name",
            "transfile.cloud.name").map(FilterColumn::new).collect(Collectors.toList());
    public final List<FilterColumn> schemeColumns = Stream.of("srclang.name", "trglang.name")
            .map(SchemeBaseDataFilterColumn::new).collect(Collectors.toList());
    public final List<String> tips = new ArrayList<>();
    public final Map<String, String> captions = new LinkedHashMap<>();
    public DynamicObjectCollection rows;
    public String messageBox;
    private String messageBoxCallBackId;

    public ListView(AbstractListPlugin plugin, Map<String, List<ControlFilter>> filters) {
        this.plugin = plugin;
        this.controlFilters = new ControlFilters(filters);
        this.scheme = filters.keySet().stream().anyMatch(k -> k.endsWith(".name"));
        plugin.setView(this);
    }

    public void open() {
        plugin.filterContainerInit(new FilterContainerInitArgs(commonColumns, schemeColumns));
        if (!scheme) {
            commonColumns.stream().filter(c -> c.getDefaultValue() != null).forEach(c -> controlFilters.getFiltersListMap()
                    .putIfAbsent(idKey(c.getFieldName()), List.of(new ControlFilter("=", List.of(c.getDefaultValue())))));
        }
        query();
        createColumns();
    }

    public void search() {
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs());
        query();
        createColumns();
    }

    private void createColumns() {
        List<IListColumn> columns = Stream.of(FIELDS.split(",")).map(Column::new).collect(Collectors.toList());
        plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(columns));
        columns.forEach(c -> captions.put(c.getListFieldKey(), ((Column) c).caption));
    }

    /**
     * The filters the panel holds become the query's filters; the plugin adds its own.
     */
    private void query() {
        List<QFilter> qFilters = new ArrayList<>();
        controlFilters.getFiltersListMap().forEach((key, filters) -> filters.stream()
                .filter(f -> !f.getValue().isEmpty() && !"".equals(f.getValue().get(0)))
                .forEach(f -> qFilters.add(key.endsWith(".id") ? new QFilter(key, "in", f.getValue())
                        : new QFilter(key, f.getCompareType(), f.getValue().get(0)))));
        SetFilterEvent e = new SetFilterEvent(null, qFilters);
        plugin.setFilter(e);
        qFilters.addAll(e.getCustomQFilters());
        rows = QueryServiceHelper.query("tlmgt_wordunit", FIELDS, qFilters.toArray(new QFilter[0]));
    }

    /**
     * The rows of the field's base data that the plugin's filters for that field leave.
     */
    public DynamicObjectCollection options(String fieldName) {
        SetFilterEvent e;
        if (scheme) {
            e = new BeforeFilterF7SelectEvent(fieldName);
            plugin.filterContainerBeforeF7Select((BeforeFilterF7SelectEvent) e);
        } else {
            e = new FilterColumnSetFilterEvent(fieldName, field -> controlFilters.getFiltersListMap()
                    .getOrDefault(idKey(field), List.of()).stream().flatMap(f -> f.getValue().stream()).collect(Collectors.toList()));
            plugin.filterColumnSetFilter(e);
        }
        String entity = fieldName.matches("(src|trg)lang.*") ? "inte_language"
                : fieldName.contains("cloud") ? "bos_devportal_bizcloud" : "bos_devportal_bizapp";
        return QueryServiceHelper.query(entity, "id,number,name", e.getCustomQFilters().toArray(new QFilter[0]));
    }

    public void click(String itemKey) {
        plugin.itemClick(new ItemClickEvent(itemKey));
    }

    public void closeMessageBox() {
        String callBackId = messageBoxCallBackId;
        messageBox = null;
        messageBoxCallBackId = null;
        plugin.confirmCallBack(new MessageBoxClosedEvent(callBackId));
    }

    private static String idKey(String fieldName) {
        return fieldName.replaceAll("\\.name$", ".id");
    }

    @Override
    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
        System.out.println("提示：" + message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps) {
        messageBox = message + " " + btnNameMaps.values();
        messageBoxCallBackId = callBack.getCallBackId();
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControl(String key) {
        return "billlistap".equals(key) ? (T) billList : null;
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    private static final class Column implements IListColumn {

        private final String key;
        private String caption;

        Column(String key) {
            this.key = key;
            this.caption = key;
        }

        @Override
        public String getListFieldKey() {
            return key;
        }

        @Override
        public void setCaption(LocaleString caption) {
            this.caption = caption.toString();
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, List<ControlFilter>> filters = new LinkedHashMap<>();
        List<String> actions = new ArrayList<>();
        Pattern filter = Pattern.compile("([a-z.]+?)(!=|=)(.*)");
        for (String arg : args) {
            Matcher m = filter.matcher(arg);
            if (arg.startsWith("option=") || arg.startsWith("click=") || !m.matches() || !actions.isEmpty()) {
                actions.add(arg);
            } else {
                putFilter(filters, m);
            }
        }
        ListView view = new ListView((AbstractListPlugin) Class.forName("kd.bos.tlmgt.formplugin.WordUnitListPlugin")
                .getDeclaredConstructor().newInstance(), filters);
        view.open();
        System.out.println("列：" + view.captions.values());
        print(view.rows);
        for (String action : actions) {
            System.out.println("> " + action);
            Matcher m = filter.matcher(action);
            if (action.startsWith("option=")) {
                print(view.options(action.substring(7)));
            } else if (action.startsWith("click=")) {
                view.click(action.substring(6));
                if (view.messageBox != null) {
                    System.out.println("消息框：" + view.messageBox);
                    view.closeMessageBox();
                    print(view.rows);
                }
            } else if (m.matches()) {
                putFilter(view.controlFilters.getFiltersListMap(), m);
            } else {
                view.search();
                System.out.println("列：" + view.captions.values());
                print(view.rows);
            }
        }
    }

    private static void putFilter(Map<String, List<ControlFilter>> filters, Matcher m) {
        List<Object> values = m.group(3).isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(m.group(3).split(",")));
        filters.put(m.group(1), List.of(new ControlFilter(m.group(2), values)));
    }

    private static void print(DynamicObjectCollection rows) {
        System.out.println(rows.size() + " 行");
        for (DynamicObject row : rows) {
            System.out.println("  " + row);
        }
    }
}
