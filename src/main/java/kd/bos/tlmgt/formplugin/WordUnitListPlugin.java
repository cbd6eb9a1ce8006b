/*
 * Drives a list of translation terms that is filtered by source language, target language and
 * application, and starts a background extraction task for the chosen pair. filterContainerInit
 * sets filter defaults and, like filterContainerSearchClick, calls setFilterCache, which stores the
 * resolved language names and ids and the selected app ids in the page cache.
 * beforeCreateListColumns and itemClick read those cached keys, so they depend on setFilterCache
 * having run first. Before each query, setFilter
 * checks the language and app filters and blanks the result when they are invalid, then widens the
 * app condition to cloud-level terms. closedCallBack and confirmCallBack show the task's returned
 * message and refresh the list.
 */
package kd.bos.tlmgt.formplugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.common.enums.EnableEnum;
import kd.bos.common.utils.CloudAppUtils;
import kd.bos.common.utils.StrandDefinedUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeBaseDataFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterColumnSetFilterEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.inte.api.EnabledLang;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.tlmgt.task.TaskProgressPanelPlugin;
import kd.bos.tlmgt.task.TranWorkBenchSyncDailyTask;

import org.apache.commons.collections4.CollectionUtils;

public class WordUnitListPlugin extends AbstractListPlugin {

    /**
     * Used by setFilter and setCloudFilter to record the final query filters and the properties
     * they inspect.
     */
    private static final Log LOGGER = LogFactory.getLog(WordUnitListPlugin.class);

    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this class.
     */
    public static final String BOS_TLMGT_FORMPLUGIN = "bos-tlmgt-formplugin";
    public static final String NUMBER = "number";
    public static final String ZH_CN = "zh_CN";
    public static final String EN_US = "en_US";

    /**
     * closedCallBack handles a closed form only when its action id equals this value.
     */
    private static final String TASKCLOSEBACK = "taskCloseBack";
    /**
     * Callback id given to the confirm box opened in closedCallBack; confirmCallBack matches it to
     * refresh the list.
     */
    private static final String TASK_FINISH_CLOSE = "task_finish_close";
    /**
     * Filter field keys matched against event field names and used as keys of the ControlFilters
     * map; both the name and id variants are checked because the map may hold either.
     */
    public static final String SRCLANG_NAME = "srclang.name";
    public static final String TRGLANG_NAME = "trglang.name";
    public static final String TRANSFILE_APP_NAME = "transfile.app.name";
    public static final String TRANSFILE_CLOUD_NAME = "transfile.cloud.name";
    public static final String TRANSFILE_APP_ID = "transfile.app.id";
    public static final String TRANSFILE_CLOUD_ID = "transfile.cloud.id";

    public static final String TRGLANG_ID = "trglang.id";
    public static final String SRCLANG_ID = "srclang.id";

    public static final String NAME = "name";
    public static final String ID = "id";

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        final String fieldName = args.getFieldName();
        if (SRCLANG_NAME.equals(fieldName)) {
            // This filter and the next are added together, so only enabled languages that are also
            // zh_CN or en_US remain; for example, enabled {zh_CN, en_US, ja_JP} leaves zh_CN and
            // en_US.
            args.addCustomQFilter(new QFilter(NUMBER, "in", InteServiceHelper.getEnabledLang().stream().map(EnabledLang::getNumber).collect(Collectors.toList())));
            // 源语言只展示ZH_CN和EN_US
            args.addCustomQFilter(new QFilter(NUMBER, "in", new String[]{ZH_CN, EN_US}));
            // The cast assumes the event is a FilterColumnSetFilterEvent; the target values are
            // ids held as text, parsed to Long, so a non-numeric value throws
            // NumberFormatException.
            List<Object> commonFilterValue = ((FilterColumnSetFilterEvent) args).getCommonFilterValue(TRGLANG_NAME);

            if (CollectionUtils.isNotEmpty(commonFilterValue)) {
                Object[] value = commonFilterValue.stream().map(v -> Long.parseLong(v.toString())).toArray();
                // Removing the chosen target ids keeps the same language from being picked as both
                // source and target.
                args.addCustomQFilter(new QFilter(ID, "not in", value));
            }

        } else if (TRGLANG_NAME.equals(fieldName)) {
            // Preset languages are inte_language rows whose isstandard flag is "1".
            List<String> presetLanguages =
                    QueryServiceHelper.query("inte_language", NUMBER, new QFilter[]{new QFilter("isstandard", "=", "1")})
                            .stream().map(v -> v.get(NUMBER).toString()).collect(Collectors.toList());
            List<String> enableLanguages = InteServiceHelper.getEnabledLang().stream().map(EnabledLang::getNumber).collect(Collectors.toList());
            // Keeps only preset languages that are also enabled, in the preset query's order; if
            // none match, the "in" list is empty.
            List<String> intersection = presetLanguages.stream().filter(enableLanguages::contains).collect(Collectors.toList());
            args.addCustomQFilter(new QFilter(NUMBER, "in", intersection));

            List<Object> commonFilterValue = ((FilterColumnSetFilterEvent) args).getCommonFilterValue(SRCLANG_NAME);

            if (CollectionUtils.isNotEmpty(commonFilterValue)) {
                Object[] value = commonFilterValue.stream().map(v -> Long.parseLong(v.toString())).toArray();
                args.addCustomQFilter(new QFilter(ID, "not in", value));
            }

        } else if (TRANSFILE_APP_NAME.equals(fieldName)) {
            List<Object> commonFilterValue = ((FilterColumnSetFilterEvent) args).getCommonFilterValue(TRANSFILE_CLOUD_NAME);

            if (CollectionUtils.isNotEmpty(commonFilterValue)) {
                // Blank cloud values are dropped, and the cloud filter is added only when
                // something remains, so a cleared cloud selection does not restrict the apps.
                Object[] value = commonFilterValue.stream().filter(v -> !v.toString().isEmpty()).toArray();
                if (value.length > 0) {
                    args.addCustomQFilter(new QFilter("bizcloud", "in", value));
                }

            }
            // Applied on every app lookup, whether or not a cloud is chosen, so the strand app ids
            // never appear as options.
            args.addCustomQFilter(new QFilter(ID, "not in", CloudAppUtils.getStrandAppIds()));
        }
    }

    /**
     * 这是一个钩子方法，当点击过滤参数中的f7字段时触发
     * 过滤【源语言和目标语言】：【源语言和目标语言】互不能选择
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent evt) {
        // Scheme filters are read from the list view, so exclusions below reflect the values
        // already chosen in the scheme panel.
        super.filterContainerBeforeF7Select(evt);
        ControlFilters filters = ((IListView) this.getView()).getControlFilters();
        Map<String, List<ControlFilter>> filtersListMap = filters.getFiltersListMap();
        final String fieldName = evt.getFieldName();
        if (SRCLANG_NAME.equals(fieldName)) {

            evt.addCustomQFilter(new QFilter(NUMBER, "in", InteServiceHelper.getEnabledLang().stream().map(EnabledLang::getNumber).collect(Collectors.toList())));

            // Unlike the common filter, the scheme source-language picker offers only zh_CN.
            evt.addCustomQFilter(new QFilter(NUMBER, "in", new String[]{ZH_CN}));

            // Collects the chosen target language names; the exclusion below matches by name, not
            // id.
            List<Object> nameList = new ArrayList<>();
            for (ControlFilter controlFilter : filtersListMap.getOrDefault(TRGLANG_NAME, new ArrayList<>())) {
                nameList.addAll(controlFilter.getValue());
            }
            evt.addCustomQFilter(new QFilter(NAME, "not in", nameList));
        } else if (TRGLANG_NAME.equals(fieldName) && filtersListMap.containsKey(SRCLANG_NAME)) {
            evt.addCustomQFilter(new QFilter(NUMBER, "in", InteServiceHelper.getEnabledLang().stream().map(EnabledLang::getNumber).collect(Collectors.toList())));

            evt.addCustomQFilter(new QFilter(NUMBER, "!=", ZH_CN));
            List<Object> nameList = new ArrayList<>();
            for (ControlFilter controlFilter : filtersListMap.get(SRCLANG_NAME)) {
                nameList.addAll(controlFilter.getValue());
            }
            evt.addCustomQFilter(new QFilter(NAME, "not in", nameList));
        } else if ("app.name".equals(fieldName)) {
            if (filtersListMap.containsKey(TRGLANG_NAME)) {
                for (ControlFilter controlFilter : filtersListMap.get(TRGLANG_NAME)) {
                    // The empty field list makes this an existence test; a non-null row means that
                    // target name is a strand language.
                    DynamicObject query = QueryServiceHelper.queryOne("inte_language", "", new QFilter(NAME, "=", controlFilter.getValue().get(0)).and(ID, "in", StrandDefinedUtils.getStrandLanguages()).toArray());
                    if (query != null) {
                        // Hides the strand clouds' entries; the same filter may be added once per
                        // matching target filter.
                        evt.addCustomQFilter(new QFilter(ID, "not in", CloudAppUtils.getStrandCloudIds()));
                    }
                }
            }
        }
    }

    /**
     * 初始化过滤容器：设置源语言、目标语言的默认比较方式和源语言默认值，并缓存过滤条件
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 方案过滤：源语言、目标语言默认比较方式为【等于】
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            String fieldName = schemeFilterColumn.getFieldName();
            // The cast assumes source and target scheme columns are base-data columns; defaulting
            // them to EQUAL matches the check in isNotEqualsLangFilter, which blanks the list for
            // any other compare type.
            if (SRCLANG_NAME.equals(fieldName) || TRGLANG_NAME.equals(fieldName)) {
                ((SchemeBaseDataFilterColumn) schemeFilterColumn).setDefaultCompareType(CompareTypeEnum.EQUAL.getId());
            }
        }

        // 通用过滤：源语言默认值
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            if (SRCLANG_NAME.equals(fieldName)) {
                // A fixed id literal becomes the source language default; the loop stops at the
                // first source column.
                commonFilterColumn.setDefaultValue("328738425610159104");
                break;
            }
        }

        // Caches the current filter values so itemClick and beforeCreateListColumns can read them
        // from the page cache.
        setFilterCache();
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        setFilterCache();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only the "extract" toolbar item is handled; it uses the ids cached by setFilterCache,
        // not a fresh read of the filters.
        if ("extract".equals(itemKey)) {
            String srcLangId = this.getPageCache().get("srcLangId");
            String trgLangId = this.getPageCache().get("trgLangId");
            String appIds = this.getPageCache().get("appIds");
            // Both language ids must be cached and non-empty, otherwise a tip is shown and no task
            // starts.
            if (StringUtils.isEmpty(srcLangId) || StringUtils.isEmpty(trgLangId)) {
                this.getView().showTipNotification(ResManager.loadKDString("源语言和目标语言不能为空。", "WordUnitListPlugin_1", BOS_TLMGT_FORMPLUGIN));
                return;
            }
            if (StringUtils.isEmpty(appIds)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择应用。", "WordUnitListPlugin_5", BOS_TLMGT_FORMPLUGIN));
                return;
            }

            Map<String, Object> params = new HashMap<>();
            // The cached ids come from DynamicObject.getString(ID) in setFilterCache, so they
            // parse as Long; appIds stays a comma-joined string such as "1,2".
            params.put("srclangId", Long.valueOf(srcLangId));
            params.put("trglangId", Long.valueOf(trgLangId));
            params.put("appIds", appIds);
            params.put("isExtract", true);
            params.put("diff", EnableEnum.Y.getCode());
            // Opens the progress panel that runs TranWorkBenchSyncDailyTask with these parameters;
            // closedCallBack handles its closing when the action id matches TASKCLOSEBACK.
            TaskProgressPanelPlugin.buildJobFormInfo(ResManager.loadKDString("抽取文件词条", "WordUnitListPlugin_7", BOS_TLMGT_FORMPLUGIN), TranWorkBenchSyncDailyTask.class.getName(), this, params);
            // The log entry records the language ids only, not the app ids.
            writeLog("tlmgt", "tlmgt_wordunit", ResManager.loadKDString("同步文件词条", "WordUnitListPlugin_4", BOS_TLMGT_FORMPLUGIN), "srcLangId:" + srcLangId + ",trgLangId:" + trgLangId);
        }
    }

    /**
     * Builds an AppLogInfo from the current RequestContext user, org, client type and login IP,
     * stamps it with the server time from TimeServiceHelper, and hands it to ILogService.
     */
    private void writeLog(String appId, String formId, String opName, String description) {
        ILogService logService = ServiceFactory.getService(ILogService.class);
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(formId);
        logInfo.setOrgID(RequestContext.get().getOrgId());
        logInfo.setOpTime(TimeServiceHelper.now());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName(opName);
        logInfo.setOpDescription(description);
        logService.addLog(logInfo);
    }

    /*
     * 将源语言、目标语言和应用的过滤条件缓存到页面缓存
     * 1、如果该语言有多个值，就取第一个值，其他的不要
     * 2、如果查不到语言，不给语言名称和id赋值
     *  */
    private void setFilterCache() {
        // All five values start empty, so any key that cannot be resolved is cached as "".
        String srcName = "";
        String trgName = "";
        String srcLangId = "";
        String trgLangId = "";
        String appIds = "";
        // With no ControlFilters, every cached value stays empty.
        ControlFilters filters = ((IListView) this.getView()).getControlFilters();
        if (filters != null) {
            Map<String, List<ControlFilter>> filtersListMap = filters.getFiltersListMap();
            // The id key takes priority over the name key; values from all filters under the key
            // are concatenated and only the first one is used.
            if (filtersListMap.containsKey(SRCLANG_ID)) {
                List<Object> list = new ArrayList<>();
                for (ControlFilter controlFilter : filtersListMap.get(SRCLANG_ID)) {
                    list.addAll(controlFilter.getValue());
                }
                DynamicObject srcLang = null;
                if (!list.isEmpty()) {
                    // For example, srclang.id values ["100","200"] query id = 100; if no row
                    // matches, srcName and srcLangId remain "".
                    srcLang = queryOneLang(new QFilter(ID, "=", Long.parseLong(list.get(0).toString())));
                }
                if (srcLang != null) {
                    srcName = srcLang.getString(NAME);
                    srcLangId = srcLang.getString(ID);
                }
            } else if (filtersListMap.containsKey(SRCLANG_NAME)) {
                List<Object> list = new ArrayList<>();
                for (ControlFilter controlFilter : filtersListMap.get(SRCLANG_NAME)) {
                    list.addAll(controlFilter.getValue());
                }
                DynamicObject srcLang = null;
                if (!list.isEmpty()) {
                    // The name branch looks a language up by exact name, taking the first selected
                    // name.
                    srcLang = queryOneLang(new QFilter(NAME, "=", list.get(0).toString()));
                }
                if (srcLang != null) {
                    srcName = srcLang.getString(NAME);
                    srcLangId = srcLang.getString(ID);
                }
            }
            if (filtersListMap.containsKey(TRGLANG_ID)) {
                List<Object> list = new ArrayList<>();
                for (ControlFilter controlFilter : filtersListMap.get(TRGLANG_ID)) {
                    list.addAll(controlFilter.getValue());
                }
                DynamicObject trgLang = null;
                if (!list.isEmpty()) {
                    trgLang = queryOneLang(new QFilter(ID, "=", Long.parseLong(list.get(0).toString())));
                }
                if (trgLang != null) {
                    trgName = trgLang.getString(NAME);
                    trgLangId = trgLang.getString(ID);
                }
            } else if (filtersListMap.containsKey(TRGLANG_NAME)) {
                List<Object> list = new ArrayList<>();
                for (ControlFilter controlFilter : filtersListMap.get(TRGLANG_NAME)) {
                    list.addAll(controlFilter.getValue());
                }
                DynamicObject trgLang = null;
                if (!list.isEmpty()) {
                    trgLang = queryOneLang(new QFilter(NAME, "=", list.get(0).toString()));
                }
                if (trgLang != null) {
                    trgName = trgLang.getString(NAME);
                    trgLangId = trgLang.getString(ID);
                }
            }
            // Unlike the languages, all selected app ids are kept: values ["1","2"] become "1,2".
            if (filtersListMap.containsKey(TRANSFILE_APP_ID)) {
                List<String> list = new ArrayList<>();
                for (ControlFilter controlFilter : filtersListMap.get(TRANSFILE_APP_ID)) {
                    for (Object o : controlFilter.getValue()) {
                        list.add(o.toString());
                    }
                }
                if (!list.isEmpty()) {
                    appIds = String.join(",", list);
                }
            }
        }
        // All keys are written on every call, so values left over from an earlier filter state are
        // overwritten, with empty strings if needed.
        this.getPageCache().put("srcName", srcName);
        this.getPageCache().put("trgName", trgName);
        this.getPageCache().put("srcLangId", srcLangId);
        this.getPageCache().put("trgLangId", trgLangId);
        this.getPageCache().put("appIds", appIds);
    }

    /**
     * Returns the id and name of one inte_language row matching the filter, or null if none
     * matches; the hint loads name with its multi-language values.
     */
    private DynamicObject queryOneLang(QFilter qFilter) {
        ORM orm = ORM.create();
        orm.hint().setLoadMultiLang(true);
        return orm.queryOne("inte_language", "id,name", new QFilter[]{qFilter});
    }

    /**
     * 查询前校验源语言、目标语言和应用的过滤条件，不满足时返回空结果并提示，
     * 然后为应用过滤条件追加云级词条的查询
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // trgLangId is read from the page cache, so it reflects the last setFilterCache call, not
        // this event's filters.
        super.setFilter(e);
        String trgLangId = this.getPageCache().get("trgLangId");

        // The checks run in order and only the first failing one adds its blanking filter and tip.
        if (isNotEqualsLangFilter()) {
            // The condition "1" = 0 is never true, so the list shows no rows.
            e.addCustomQFilter(new QFilter("1", "=", 0));
            this.getView().showTipNotification(ResManager.loadKDString("源语言和目标语言的方案查询条件只能选择【等于】。", "WordUnitListPlugin_0", BOS_TLMGT_FORMPLUGIN));
        } else if (isEmptyLangFilter()) {
            e.addCustomQFilter(new QFilter("1", "=", 0));
            // 页面首次打开时不弹出提示
            if (this.getPageCache().get("firstOpen") == null) {
                this.getPageCache().put("firstOpen", "false");
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("源语言和目标语言不能为空。", "WordUnitListPlugin_1", BOS_TLMGT_FORMPLUGIN));
            }

        } else if (isEmptyAppFilter()) {
            // Reached only when an app filter exists but holds no value.
            e.addCustomQFilter(new QFilter("1", "=", 0));
            this.getView().showTipNotification(ResManager.loadKDString("请选择应用。", "WordUnitListPlugin_5", BOS_TLMGT_FORMPLUGIN));
        }

        // Runs after every outcome above, including when the result has already been blanked.
        setCloudFilter(e, trgLangId);
        LOGGER.info("过滤条件：" + e.getQFilters());
        LOGGER.info("通用过滤条件：" + e.getCustomQFilters());
    }

    private void clearAppQFilters(SetFilterEvent e) {
        Set<String> appIds = new HashSet<>(16);
        Set<String> cloudIds = new HashSet<>(16);
        List<QFilter> appFilters = new ArrayList<>(16);

        for (QFilter qFilter : e.getQFilters()) {
            String property = qFilter.getProperty();
            String qFilterCP = qFilter.getCP();
            Object value = qFilter.getValue();
            if (property.equals(TRANSFILE_APP_ID)) {
                if (qFilterCP.equals("=")) {
                    appIds.add(value.toString());
                } else if (qFilterCP.equalsIgnoreCase("in")) {
                    appIds.addAll((Collection<? extends String>) value);
                }
                appFilters.add(qFilter);
            } else if (property.equals(TRANSFILE_CLOUD_ID)) {
                if (qFilterCP.equals("=")) {
                    cloudIds.add(value.toString());
                } else if (qFilterCP.equalsIgnoreCase("in")) {
                    cloudIds.addAll((Collection<? extends String>) value);
                }
            }
        }
        if (appIds.isEmpty() || cloudIds.isEmpty()) {
            return;
        }
        Set<String> cloudIdsByappId = QueryServiceHelper.query("bos_devportal_bizapp", "bizcloud.id", new QFilter[]{new QFilter(ID, "in", appIds)}).stream().map(v -> v.getString("bizcloud.id")).collect(Collectors.toSet());
        cloudIdsByappId.removeAll(cloudIds);
        if (CollectionUtils.isNotEmpty(cloudIdsByappId)) {
            e.getQFilters().removeAll(appFilters);
        }
    }


    /**
     * 列标题显示源语言和目标语言名称
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);

        // Uses names cached by setFilterCache; captions are changed only when both names are
        // non-empty.
        String srcName = this.getPageCache().get("srcName");
        String trgName = this.getPageCache().get("trgName");
        List<IListColumn> listColumns = args.getListColumns();

        for (IListColumn listColumn : listColumns) {
            String listFieldKey = listColumn.getListFieldKey();
            if ("source".equals(listFieldKey) && StringUtils.isNotEmpty(srcName) && StringUtils.isNotEmpty(trgName)) {
                // For example, srcName "English" gives the caption "源文（English）"; the target
                // column uses trgName in the same way.
                String sourceColumnName = String.format(ResManager.loadKDString("源文（%s）", "WordUnitListPlugin_2", BOS_TLMGT_FORMPLUGIN), srcName);
                this.getPageCache().put("srcName", srcName);
                listColumn.setCaption(new LocaleString(sourceColumnName));
            } else if ("target".equals(listFieldKey) && StringUtils.isNotEmpty(srcName) && StringUtils.isNotEmpty(trgName)) {
                String targetColumnName = String.format(ResManager.loadKDString("译文（%s）", "WordUnitListPlugin_3", BOS_TLMGT_FORMPLUGIN), trgName);
                this.getPageCache().put("trgName", trgName);
                listColumn.setCaption(new LocaleString(targetColumnName));
            }
        }
    }

    /**
     * 后台任务结束后，提示任务返回的消息
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (TASKCLOSEBACK.equals(actionId)) {
            // 获取任务返回值
            Map<String, Object> customData = TaskProgressPanelPlugin.getFeedBackCustomData(event);
            if (!customData.isEmpty()) {
                MessageBoxOptions options = MessageBoxOptions.None;
                ConfirmTypes confirmTypes = ConfirmTypes.Default;
                ConfirmCallBackListener callBack = new ConfirmCallBackListener(TASK_FINISH_CLOSE);
                Map<Integer, String> btnNameMaps = new HashMap<>();
                // Key 2 relabels one message box button as the close button.
                btnNameMaps.put(2, ResManager.loadKDString("关闭", "WordUnitListPlugin_6", BOS_TLMGT_FORMPLUGIN));
                String msg = String.valueOf(customData.get("message"));
                // Closing this box calls confirmCallBack with TASK_FINISH_CLOSE.
                this.getView().showConfirm(msg, "", options, confirmTypes, callBack, btnNameMaps);
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent mbce) {
        super.confirmCallBack(mbce);
        if (TASK_FINISH_CLOSE.equals(mbce.getCallBackId())) {
            // Refreshes the list control "billlistap" so rows written by the finished task appear.
            BillList billList = this.getControl("billlistap");
            billList.refresh();
        }
    }

    /**
     * 过滤项是否存在空值的问题检查
     */
    private boolean isEmptyLangFilter() {
        // Returns false when there are no ControlFilters, so setFilter does not blank the list in
        // that case.
        ControlFilters filters = ((IListView) this.getView()).getControlFilters();
        if (filters == null) {
            return false;
        }
        Map<String, List<ControlFilter>> filtersListMap = filters.getFiltersListMap();
        // The name pair is checked first, then the id pair; if neither pair is fully present, the
        // method returns true, so a missing source or target filter counts as empty.
        if (filtersListMap.containsKey(TRGLANG_NAME) && filtersListMap.containsKey(SRCLANG_NAME)) {
            if (isEmptyKey(filtersListMap, TRGLANG_NAME)) {
                return true;
            } else {
                return isEmptyKey(filtersListMap, SRCLANG_NAME);
            }
        } else if (filtersListMap.containsKey(TRGLANG_ID) && filtersListMap.containsKey(SRCLANG_ID)) {
            if (isEmptyKey(filtersListMap, TRGLANG_ID)) {
                return true;
            } else {
                return isEmptyKey(filtersListMap, SRCLANG_ID);
            }
        }
        return true;
    }

    /**
     * 过滤项是否存在不等于的情况
     */
    private boolean isNotEqualsLangFilter() {
        // Only the name pair is checked; if either name key is missing, the method returns false.
        ControlFilters filters = ((IListView) this.getView()).getControlFilters();
        if (filters == null) {
            return false;
        }
        Map<String, List<ControlFilter>> filtersListMap = filters.getFiltersListMap();
        if (filtersListMap.containsKey(TRGLANG_NAME) && filtersListMap.containsKey(SRCLANG_NAME)) {
            if (isNotEqualsType(filtersListMap, TRGLANG_NAME)) {
                return true;
            } else {
                return isNotEqualsType(filtersListMap, SRCLANG_NAME);
            }
        }
        return false;
    }

    /**
     * Returns true when any filter under the key uses a compare type other than EQUAL; a missing
     * or empty list gives false.
     */
    private boolean isNotEqualsType(Map<String, List<ControlFilter>> filtersListMap, String key) {
        List<ControlFilter> controlFilters = filtersListMap.get(key);
        if (CollectionUtils.isNotEmpty(controlFilters)) {
            for (ControlFilter controlFilter : controlFilters) {
                if (!CompareTypeEnum.EQUAL.getId().equals(controlFilter.getCompareType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A filter counts as empty when its value list is empty or its first value is an empty string;
     * a missing key gives false.
     */
    private boolean isEmptyKey(Map<String, List<ControlFilter>> filtersListMap, String key) {
        List<ControlFilter> controlFilters = filtersListMap.get(key);
        if (CollectionUtils.isNotEmpty(controlFilters)) {
            for (ControlFilter controlFilter : controlFilters) {
                if (controlFilter.getValue().isEmpty() || StringUtils.isEmpty(controlFilter.getValue().get(0).toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFirstQuery(String srcLangId, String trgLangId) {
        String notFirstQueryKey = "notFirstQuery" + srcLangId + trgLangId;
        String notFirstQuery = this.getPageCache().get(notFirstQueryKey);
        boolean firstQuery;
        if (!Boolean.parseBoolean(notFirstQuery)) {
            String sql = "select count(*) wordsize from t_tlmgt_wordunit where fsrclang = ? and ftrglang = ?";
            int size = DB.query(DBRoute.of("sys.t9n"), sql, new Object[]{Long.parseLong(srcLangId), Long.parseLong(trgLangId)}, (resultSet) -> {
                while (resultSet.next()) {
                    return resultSet.getInt("wordsize");
                }
                return 0;
            });
            if (size > 0) {
                firstQuery = false;
                // 已有词条后就更新掉pageCache里面的值
                this.getPageCache().put(notFirstQueryKey, "true");
            } else {
                firstQuery = true;
            }
        } else {
            firstQuery = false;
        }
        return firstQuery;
    }

    /**
     * 过滤项 应用 是否存在空值
     */
    private boolean isEmptyAppFilter() {
        // With no app filter key the method returns false, so the query is not blocked, although
        // itemClick still requires cached app ids.
        ControlFilters filters = ((IListView) this.getView()).getControlFilters();
        if (filters == null) {
            return false;
        }
        Map<String, List<ControlFilter>> filtersListMap = filters.getFiltersListMap();
        return filtersListMap.containsKey(TRANSFILE_APP_ID) && isEmptyKey(filtersListMap, TRANSFILE_APP_ID);
    }

    private void setCloudFilter(SetFilterEvent e, String trgLangId) {
        // 应用过滤条件追加：所选应用所属云下、未指定应用且为该目标语言的词条
        if (StringUtils.isBlank(trgLangId)) {
            // Without a cached target language, the cloud-level condition cannot be built, so the
            // filters are left unchanged.
            return;
        }
        ControlFilters filters = ((IListView) this.getView()).getControlFilters();
        if (filters == null) {
            return;
        }
        Map<String, List<ControlFilter>> filtersListMap = filters.getFiltersListMap();
        List<ControlFilter> appFilters = filtersListMap.get(TRANSFILE_APP_ID);
        if (appFilters == null) {
            return;
        }
        // Only the first app ControlFilter's values are used to find clouds.
        ControlFilter appFilter = appFilters.get(0);
        List<Object> appid = appFilter.getValue();

        // 查询所选应用所属的云
        DynamicObjectCollection cloudObjs = QueryServiceHelper.query("bos_devportal_bizapp", "bizcloud", new QFilter[]{new QFilter(ID, "in", appid)});
        // One cloud id per selected app is collected; apps in the same cloud repeat it.
        List<String> cloudIds = cloudObjs.stream().map(v -> v.getString("bizcloud")).collect(Collectors.toList());

        // Only the first top-level filter that is itself the app condition gets the extra OR,
        // because the break below leaves the outer loop.
        for (QFilter qFilter : e.getQFilters()) {
            String property = qFilter.getProperty();
            LOGGER.info("property的值：" + property);

            if (property.equals(TRANSFILE_APP_ID)) {
                // The filter becomes (app condition) OR (cloud in clouds AND app = " " AND target
                // = trgLangId); for example, apps in cloud C with target 5 also match cloud-C
                // terms with a blank app for target 5.
                qFilter.or(new QFilter(TRANSFILE_CLOUD_ID, "in", cloudIds).and(TRANSFILE_APP_ID, "=", " ").and(TRGLANG_ID, "=", Long.parseLong(trgLangId)));
                break;
            } else {
                // Filters that only nest an app condition are extended too; this break leaves only
                // the inner loop, so later top-level filters are still examined.
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    QFilter nestFilter = nest.getFilter();
                    String nestProperty = nestFilter.getProperty();
                    LOGGER.info("nestProperty的值：" + nestProperty);
                    if (nestProperty.equals(TRANSFILE_APP_ID)) {
                        qFilter.or(new QFilter(TRANSFILE_CLOUD_ID, "in", cloudIds).and(TRANSFILE_APP_ID, "=", " ").and(TRGLANG_ID, "=", Long.parseLong(trgLangId)));
                        break;
                    }
                }
            }
        }
    }
}
