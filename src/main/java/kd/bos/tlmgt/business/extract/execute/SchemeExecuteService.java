/*
 * Extracts the multilingual texts of the forms in the chosen business apps into original resource
 * files and original words, one file per form and one word per text key. schemeExecute runs
 * synchronously and calls extractApp once per loaded app. It records one activity per app and
 * stores the finished progress under a fresh id, which queryExecuteProgress reads back. extractApp
 * matches forms to existing files by form number, and saveWords matches texts to existing words by
 * key, so reruns update rows in place and delete rows whose form or key is gone. A failing app is
 * rolled back and marked failed while the loop goes on with the next app.
 */
package kd.bos.tlmgt.business.extract.execute;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.common.enums.EnableEnum;
import kd.bos.common.enums.OperationTypeEnum;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.tlmgt.business.extract.dto.ExecuteParam;
import kd.bos.tlmgt.business.extract.execute.ods.model.dto.ExecuteActivityResult;
import kd.bos.tlmgt.business.extract.execute.ods.model.dto.ExecuteProgressResult;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 方案执行：抽取业务应用下表单（bos_formmeta）的多语言文本，每个表单一个原始资源文件，每条文本一个原始文本。
 * 执行是同步的，每个应用一个执行活动，执行进度按执行ID保留在内存中。
 */
public class SchemeExecuteService {

    private static final Log LOGGER = LogFactory.getLog(SchemeExecuteService.class);
    /**
     * progressMap lives on this one shared instance, so progress stored by one run is read back
     * through getInstance().
     */
    private static final SchemeExecuteService INSTANCE = new SchemeExecuteService();
    private static final String ORIGINAL_FILE = "tlmgt_original_file";
    private static final String ORIGINAL_WORD = "tlmgt_original_word";
    /**
     * Resource type of files built from form metadata; extractApp both filters existing files by
     * it and writes it on every file it saves.
     */
    private static final String RESOURCE_TYPE_METADATA = "metadata";

    /**
     * An entry is only put after a run has finished, so a lookup either misses or sees a completed
     * run.
     */
    private final Map<Long, ExecuteProgressResult> progressMap = new ConcurrentHashMap<>();

    public static SchemeExecuteService getInstance() {
        return INSTANCE;
    }

    /**
     * 执行方案
     *
     * @return 执行ID
     */
    public Long schemeExecute(ExecuteParam param) {
        // The id is generated before any work so that per-app failures can be logged against it.
        Long executeId = DBServiceHelper.genGlobalLongId();
        List<ExecuteActivityResult> activities = new ArrayList<>();
        // Any other operation type skips extraction, but the run still gets an id and a progress
        // that is done and successful, because allMatch over no activities is true.
        if (OperationTypeEnum.EXTRACT.getType().equals(param.getOperationType())) {
            boolean diff = EnableEnum.Y.getCode().equals(param.getDiff());
            // A null filter array loads every app; e.g. appNumbers [ap] loads only ap, while null
            // or an empty list loads all apps.
            QFilter[] appFilter = CollectionUtils.isEmpty(param.getAppNumbers()) ? null
                    : new QFilter("number", "in", param.getAppNumbers()).toArray();
            for (DynamicObject app : BusinessDataServiceHelper.load("bos_devportal_bizapp", "number,bizcloud", appFilter)) {
                boolean success = true;
                // Exceptions are caught per app so one failing app does not stop the loop.
                try {
                    extractApp(app, diff);
                } catch (Exception e) {
                    LOGGER.error("SchemeExecuteService_extract_error,executeId:{}, app:{}", executeId, app.getString("number"), e);
                    success = false;
                }
                activities.add(new ExecuteActivityResult(DBServiceHelper.genGlobalLongId(), success));
            }
        }
        // The run succeeds only if every activity did.
        boolean success = activities.stream().allMatch(ExecuteActivityResult::getSuccess);
        // done is always true because the whole run has already completed before this put.
        progressMap.put(executeId, new ExecuteProgressResult(true, success, activities));
        return executeId;
    }

    /**
     * 查询执行进度
     */
    public ExecuteProgressResult queryExecuteProgress(Long executeId) {
        // Returns null for an id this instance never stored.
        return progressMap.get(executeId);
    }

    /**
     * 抽取一个应用的表单：新增或修改其原始资源文件与原始文本，删除已不存在的表单的文件与文本
     *
     * @param diff 为真时跳过版本与已抽取版本相同的表单
     */
    private void extractApp(DynamicObject app, boolean diff) {
        // Files are tied to the app by number: existing ones are found by moduleidentifier and
        // saved ones get it written back.
        String appNumber = app.getString("number");
        // An app without a cloud gives its files a null domainidentifier.
        DynamicObject cloud = app.getDynamicObject("bizcloud");
        //表单编码映射已抽取的原始资源文件
        Map<String, DynamicObject> fileMap = Arrays.stream(BusinessDataServiceHelper.load(ORIGINAL_FILE, "resourceidentifier,fileversion",
                        new QFilter("resourcetype", "=", RESOURCE_TYPE_METADATA).and("moduleidentifier", "=", appNumber).toArray()))
                .collect(Collectors.toMap(v -> v.getString("resourceidentifier"), v -> v, (k1, k2) -> k1));
        // Forms are selected by the app's primary key; texts holds a JSON object of text key to
        // per-language texts, parsed per form below.
        DynamicObject[] forms = BusinessDataServiceHelper.load("bos_formmeta", "number,name,modeltype,inherit,isv,version,texts",
                new QFilter("bizapp", "=", app.getPkValue()).toArray());
        // One transaction block covers every save and delete of this app, so a failure anywhere
        // undoes the whole app.
        try (TXHandle h = TX.required()) {
            try {
                for (DynamicObject form : forms) {
                    // remove rather than get: files left in fileMap after the loop belong to forms
                    // that no longer exist and are deleted below.
                    DynamicObject file = fileMap.remove(form.getString("number"));
                    // Diff only skips a form whose file has an equal version (Objects.equals, so
                    // two nulls match); e.g. version 1 against fileversion 1 is skipped even if
                    // its texts changed. The file was already removed from fileMap, so it is kept.
                    if (diff && file != null && Objects.equals(file.getString("fileversion"), form.getString("version"))) {
                        continue;
                    }
                    // A form seen for the first time gets a new file object.
                    if (file == null) {
                        file = BusinessDataServiceHelper.newDynamicObject(ORIGINAL_FILE);
                    }
                    // Every field is rewritten on each pass, so a kept file picks up a renamed
                    // form, changed model type or isv, or a moved cloud.
                    file.set("resourcetype", RESOURCE_TYPE_METADATA);
                    file.set("resourcefiletype", form.get("modeltype"));
                    file.set("domainidentifier", cloud == null ? null : cloud.get("number"));
                    file.set("moduleidentifier", appNumber);
                    file.set("resourceidentifier", form.get("number"));
                    file.set("filecode", form.get("number"));
                    file.set("filename", form.get("name"));
                    file.set("fileinherit", form.get("inherit"));
                    file.set("fileisv", form.get("isv"));
                    // Stores the version that diff compares against on the next run.
                    file.set("fileversion", form.get("version"));
                    // Each file is saved before its words so that saveWords receives the file's
                    // key through getPkValue.
                    SaveServiceHelper.save(new DynamicObject[] { file });
                    saveWords(file.getPkValue(), JSON.parseObject(form.getString("texts")));
                }
                //表单已不存在，删除其原始资源文件及原始文本
                Object[] goneFileIds = fileMap.values().stream().map(DataEntityBase::getPkValue).toArray();
                // Words of vanished files are deleted before the files themselves, so no word is
                // left pointing to a removed file.
                DeleteServiceHelper.delete(ORIGINAL_WORD, new QFilter("fileid", "in", goneFileIds).toArray());
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(ORIGINAL_FILE), goneFileIds);
            } catch (Exception e) {
                // Marks the transaction for rollback and rethrows, so schemeExecute still sees the
                // exception and records the app as failed.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 按文本标识新增或修改文件的原始文本，删除已不存在的文本；文本标识最后一段为抽取类型
     *
     * @param texts 文本标识映射各语言文本
     */
    private void saveWords(Object fileId, JSONObject texts) {
        // Existing words of this file keyed by wordkey; with duplicate keys the first is kept and
        // the others are neither updated nor deleted.
        Map<String, DynamicObject> wordMap = Arrays.stream(BusinessDataServiceHelper.load(ORIGINAL_WORD, "wordkey,langtext_tag",
                        new QFilter("fileid", "=", fileId).toArray()))
                .collect(Collectors.toMap(v -> v.getString("wordkey"), v -> v, (k1, k2) -> k1));
        List<DynamicObject> saveList = new ArrayList<>();
        // When texts is null nothing is saved and every existing word of the file is deleted at
        // the end.
        if (texts != null) {
            texts.forEach((wordkey, langTexts) -> {
                // The language map is serialised and compared as a string with the stored
                // langtext_tag.
                String langtext = JSON.toJSONString(langTexts);
                // Keys removed here are still present; keys left in wordMap are deleted at the
                // end.
                DynamicObject word = wordMap.remove(wordkey);
                if (word == null) {
                    word = BusinessDataServiceHelper.newDynamicObject(ORIGINAL_WORD);
                    word.set("fileid", fileId);
                    word.set("wordkey", wordkey);
                    // itemtype is the text after the last dot, e.g. supplier.name gives name; a
                    // key without a dot yields the whole key because lastIndexOf returns -1.
                    word.set("itemtype", wordkey.substring(wordkey.lastIndexOf('.') + 1));
                } else if (langtext.equals(word.getString("langtext_tag"))) {
                    // Unchanged text: return only ends this lambda call, so the word is neither
                    // saved nor deleted.
                    return;
                }
                word.set("langtext_tag", langtext);
                saveList.add(word);
            });
        }
        // All new and changed words are saved in one call, then the leftovers are deleted by
        // primary key.
        SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(ORIGINAL_WORD),
                wordMap.values().stream().map(DataEntityBase::getPkValue).toArray());
    }
}
