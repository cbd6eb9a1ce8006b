/*
 * Copies original resource files and their original words into translation resource files and word
 * units for one pair of source and target languages. For each resource type it loads the originals
 * and the existing translation files, and matches files by a computed MD5 number. Word units are
 * matched by word hash plus the two language numbers; the code then creates or updates the matches
 * and deletes every existing record left unmatched. Matching works by removing claimed entries
 * from shared maps, so the deletes must run only after every original has been processed. Files of
 * type "metadata" are reconciled cloud by cloud, and each group's writes run in one transaction.
 */
package kd.bos.tlmgt.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.common.enums.PushStatusEnum;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * 集中处理翻译资源文件、原始文本及译文内容的新增、修改与删除
 */
public class TranWorkBench {
    /**
     * Logger for skipped words, unchanged words and failed transactions, with the file id, file
     * number and word key where they are known.
     */
    private final static Log log = LogFactory.getLog(TranWorkBench.class);
    //语言，原始语言及译文语言
    private final static String INTE_LANGUAGE = "inte_language";
    //业务云
    private final static String DOMAINIDENTIFIER = "domainidentifier";
    //应用
    private final static String MODULEIDENTIFIER = "moduleidentifier";
    //元数据类型
    private final static String RESOURCE_TYPE_CLOUD = "cloud";
    /**
     * Resource type numbers switched on in createFileDynamicObject: "cloud" files get only a cloud
     * reference, "wf" files get neither cloud nor app, and every other type gets both.
     */
    private final static String RESOURCE_TYPE_WF = "wf";
    /**
     * The only entry put into RESOURCE_TYPE_GROUP_SET, so only files of this type are grouped by
     * cloud before matching.
     */
    private final static String RESOURCE_TYPE_METADATA = "metadata";
    //资源类型
    private final static String RESOURCETYPE = "resourcetype";
    //资源文件类别
    private final static String RESOURCEFILETYPE = "resourcefiletype";
    /**
     * Reference from an original word to its original file; its primary key picks the translation
     * file that the word unit is attached to.
     */
    private final static String FILEID = "fileid";
    //单据编号
    private final static String NUMBER = "number";
    //原始文本编码
    private final static String WORDHASH = "wordhash";
    //原始语言
    private final static String SRCLANG = "srclang";
    //译文语言
    private final static String TRGLANG = "trglang";
    //主键ID
    private final static String ID = "id";
    //名称
    private final static String NAME = "name";
    //文件编码
    private final static String FILECODE = "filecode";
    //文件名
    private final static String FILENAME = "filename";
    //文件继承主键
    private final static String FILEINHERIT = "fileinherit";
    //文件属性
    private final static String FILEATTR = "fileattr";
    //文件依赖
    private final static String FILEDEPENDENCE = "filedependence";
    //文件所属ISV
    private final static String FILEISV = "fileisv";
    //文件版本号
    private final static String FILEVERSION = "fileversion";
    //业务云
    private final static String CLOUD = "cloud";
    //应用
    private final static String APP = "app";
    //译文资源文件内置元数据组
    private final static String INTE_TRANSFILE_GROUP = "cloud";
    //原始资源文件内置元数据组
    private final static String INTE_ORIGINAL_FILE_GROUP = "domainidentifier";
    //标识
    private final static String RESOURCEIDENTIFIER = "resourceidentifier";
    //文本类别
    private final static String WORDTYPE = "wordtype";
    //数据类别
    private final static String WORDDATATYPE = "worddatatype";
    //文本KEY
    private final static String WORDKEY = "wordkey";
    //抽取类型
    private final static String ITEMTYPE = "itemtype";
    //单据编号
    private final static String BILLNO = "billno";
    //原始内容
    private final static String LANGTEXT_TAG = "langtext_tag";
    //译文内容所属的翻译资源文件
    private final static String TRANSFILE = "transfile";
    //原始内容
    private final static String SOURCE = "source";
    //译文
    private final static String TARGET = "target";
    //原始文本单据状态
    private final static String STATUS = "status";
    /**
     * Starting size for the working lists, maps and sets; they grow as needed.
     */
    private final static int INITIAL_CAPACITY = 16;
    //译文内容单据状态
    private final static String BILLSTATUS = "billstatus";
    //翻译状态
    private final static String TRANSLATESTATE = "translatestate";
    /**
     * Newly created translation files are written with this field set to "1".
     */
    private final static String ENABLE = "enable";
    /**
     * Number of primary keys per BusinessDataServiceHelper.load call: the platform's huge-in
     * limit, but never more than 100000.
     */
    private final static int QUERY_BATCH_SIZE = Math.min(HugeInConfig.inMaxSize(), 100000);
    /**
     * 最多1000
     */
    private final static int IN_BATCH_SIZE = 1000;

    /**
     * Records passed to one SaveServiceHelper.update call; larger update lists are split into
     * chunks of this size inside the same transaction.
     */
    private final static int UPDATE_BATCH_SIZE = 5000;
    /**
     * Resource type numbers whose files are grouped by cloud before matching; it is filled once in
     * the static block below.
     */
    private final static Set<String> RESOURCE_TYPE_GROUP_SET = new HashSet<>(INITIAL_CAPACITY);
    /**
     * Field on the developer-portal cloud and app entities that holds the owning ISV; it is used
     * both as the selected field and in the filter.
     */
    private final static String ISV = "isv";

    static {
        //把metadata归为一组
        RESOURCE_TYPE_GROUP_SET.add(RESOURCE_TYPE_METADATA);
    }

    /**
     * 新增或修改资源类别到语言的文件及其原始文本及翻译内容列表
     */
    public static void saveOrUpdateFileWord(Object srclangId, Object trglangId) {
        //资源类别编码映射资源类别主键ID
        Map<String, Object> resourceTypeMap =
                QueryServiceHelper.query("tlmgt_resource_type", "number,id", null).stream()
                        .collect(Collectors.toMap(k -> k.getString("number"), v -> v.get("id"), (k1, k2) -> k1));
        //语言ID映射语言编码
        Map<Object, String> languageMap =
                QueryServiceHelper.query(INTE_LANGUAGE, "id,number",
                                new QFilter("id", "in", new Object[] { srclangId, trglangId }).toArray()).stream()
                        .collect(Collectors.toMap(v -> v.get("id"), v -> v.getString("number"), (k1, k2) -> k1));
        //业务云编码映射业务云ID
        Map<String, String> cloudMap =
                QueryServiceHelper.query("bos_devportal_bizcloud", "id,number", null).stream()
                        .collect(Collectors.toMap(v -> v.getString("number"), v -> v.getString("id"), (k1, k2) -> k1));
        //应用编码映射应用ID
        Map<String, String> appMap =
                QueryServiceHelper.query("bos_devportal_bizapp", "id,number", null).stream()
                        .collect(Collectors.toMap(v -> v.getString("number"), v -> v.getString("id"), (k1, k2) -> k1));
        // Each resource type is reconciled on its own, with originals and translation files loaded
        // for that type only; an exception rethrown by saveOrUpdateWord ends the loop before the
        // remaining types.
        resourceTypeMap.forEach((resourceTypeNum, resourceTypeId) -> {
            //原始资源文件主键映射原始资源文件
            Map<Object, DynamicObject> oriFileIdDynMap = queryOriginFile(resourceTypeNum);
            //翻译资源文件编码映射翻译资源文件
            Map<String, DynamicObject> transedFileNumDynMap = loadTransFile(resourceTypeId);
            // With no originals for this type, every translation file of the type is stale;
            // deleteFileAndWord removes them together with their word units in all language pairs,
            // not only the current one.
            if (oriFileIdDynMap.isEmpty()) {
                //原始资源文件为空而翻译资源文件不为空时，删除全部翻译资源文件
                if (!transedFileNumDynMap.isEmpty()) {
                    Set<Object> deleteIds =
                            transedFileNumDynMap.values().stream().map(DataEntityBase::getPkValue)
                                    .collect(Collectors.toSet());
                    deleteFileAndWord(deleteIds);
                }
            } else {
                // Translation files are grouped by their cloud's number and originals by their
                // domain identifier, so both groupings use the same keys; a missing value on
                // either side lands in the "" group.
                if (RESOURCE_TYPE_GROUP_SET.contains(resourceTypeNum)) {
                    //同一个资源类别下按照云分组处理，避免互相误伤
                    //按照云对翻译资源文件进行分组
                    Map<String, Map<String, DynamicObject>> transedFileNumDynMap_cloudGroup =
                            transedFileNumDynMap.values().stream().collect(
                                    Collectors.groupingBy(v -> v.getDynamicObject(CLOUD) == null ? "" : v.getDynamicObject(CLOUD).getString(NUMBER), HashMap::new,
                                            Collectors
                                                    .toMap(v -> v.getString(NUMBER), v -> v,
                                                            (k1, k2) -> k1)));
                    //按照云对原始资源文件进行分组
                    Map<String, Map<Object, DynamicObject>> oriFileIdDynMap_cloudGroup =
                            oriFileIdDynMap.values().stream().collect(
                                    Collectors.groupingBy(v -> v.getString(DOMAINIDENTIFIER) == null ? "" : v.getString(DOMAINIDENTIFIER), HashMap::new,
                                            Collectors
                                                    .toMap(v -> v.get(ID), v -> v,
                                                            (k1, k2) -> k1)));
                    // remove() gives each cloud's translation files to saveOrUpdateWord and takes
                    // them out of the grouping. A cloud with originals but no translation files
                    // passes null, and saveOrUpdateWord then creates every file and word unit new.
                    oriFileIdDynMap_cloudGroup.forEach((cloudNum, oriFileIdDynMapV) -> {
                        //取对应云下的翻译资源文件
                        Map<String, DynamicObject> transedFileNumDynMapV =
                                transedFileNumDynMap_cloudGroup.remove(cloudNum);
                        saveOrUpdateWord(transedFileNumDynMapV, oriFileIdDynMapV, resourceTypeNum, resourceTypeId,
                                srclangId, trglangId, languageMap, appMap, cloudMap);
                    });
                    //剩余的云下已没有原始资源文件，需要将其翻译资源文件删除
                    if (transedFileNumDynMap_cloudGroup != null && !transedFileNumDynMap_cloudGroup.isEmpty()) {
                        // Groups still left in the map belong to clouds with no originals for this
                        // type; their file ids are merged into one set and deleted together with
                        // their word units.
                        Set<Object> deleteIds = new HashSet<>(INITIAL_CAPACITY);
                        transedFileNumDynMap_cloudGroup.forEach((k, v) -> deleteIds.addAll(
                                v.values().stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet())));
                        deleteFileAndWord(deleteIds);
                    }
                } else {
                    // Other resource types match all files of the type in a single pass, without
                    // separating clouds.
                    saveOrUpdateWord(transedFileNumDynMap, oriFileIdDynMap, resourceTypeNum, resourceTypeId, srclangId,
                            trglangId, languageMap,
                            appMap, cloudMap);
                }
            }
        });
    }

    /**
     * 删除翻译资源文件及其译文内容
     *
     * @param deleteIds
     */
    private static void deleteFileAndWord(Set<Object> deleteIds) {
        // TX.required runs both deletes in one transaction: the files first, then every word unit
        // whose transfile is one of the deleted ids.
        try (TXHandle h = TX.required()) {
            try {
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("tlmgt_transfile"),
                        deleteIds.toArray());
                QFilter qFilter = new QFilter(TRANSFILE, "in", deleteIds);
                DeleteServiceHelper.delete("tlmgt_wordunit", qFilter.toArray());
            } catch (Exception e) {
                // On failure the transaction is marked for rollback and the error is only logged,
                // so the caller carries on with the next resource type without an exception.
                h.markRollback();
                log.error("TranWorkBench_deleteFileAndWord_error.", e);
            }
        }

    }

    /**
     * Loads full translation file objects of one resource type, keyed by number (the MD5 built in
     * createFileDynamicObject); when two files share a number, only the first one loaded stays in
     * the map.
     */
    private static Map<String, DynamicObject> loadTransFile(Object resourceTypeId) {
        return Arrays.stream(BusinessDataServiceHelper.load("tlmgt_transfile",
                        "number,name,resourcetype,filecode,fileinherit,fileattr,filedependence,fileisv,fileversion,cloud,app",
                        new QFilter(RESOURCETYPE, "=", resourceTypeId).toArray()))
                .collect(Collectors.toMap(v -> v.getString(NUMBER), v -> v, (k1, k2) -> k1));
    }

    /**
     * Queries original files whose resourcetype equals the given resource type number, keyed by
     * primary key. Only the listed fields are present on each row.
     */
    private static Map<Object, DynamicObject> queryOriginFile(String resourceTypeNum) {
        QFilter qFilter =
                new QFilter(RESOURCETYPE, "=", resourceTypeNum);
        return QueryServiceHelper.query("tlmgt_original_file",
                        "id,filecode,filename,fileattr,resourcetype,resourcefiletype,domainidentifier,moduleidentifier,"
                                + "resourceidentifier,wordtype,worddatatype,fileinherit,filedependence,fileisv,fileversion",
                        qFilter.toArray()).stream()
                .collect(Collectors.toMap(v -> v.get(ID), v -> v, (k1, k2) -> k1));

    }

    /**
     * 根据ISV编码找到对应的应用
     *
     * @param isv
     * @return
     **/
    private static List<String> getStrandApps(Object[] isv) {
        //找到ISV下的业务应用
        return BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp", ISV,
                        new QFilter(ISV, "in", isv).toArray())
                .values().stream()
                //找到应用的编码
                .map(v -> v.getString(NUMBER)).collect(Collectors.toList());
    }

    /**
     * 根据ISV编码找到对应的云
     *
     * @param isv
     * @return
     **/
    private static List<String> getStrandClouds(Object[] isv) {

        //找到ISV下的业务云
        return BusinessDataServiceHelper.loadFromCache("bos_devportal_bizcloud", ISV,
                        new QFilter(ISV, "in", isv).toArray()).values().stream()
                //找到云的编码
                .map(v -> v.getString(NUMBER)).collect(Collectors.toList());
    }

    /**
     * 查找所有的标准ISV
     *
     * @return
     */
    private static Object[] getIsv() {
        return QueryServiceHelper.query("tlmgt_standardisv", "isv", null).stream()
                .map(v -> v.getString("isv")).toArray();
    }

    /**
     * 按主键加载原始文本
     *
     * @param sub
     * @return
     */
    private static List<DynamicObject> loadOriginalWord(List<Object> sub) {
        // Loads complete original word objects by primary key so that saveOrUpdateWord can change
        // their status and save them back.
        return Arrays.asList(BusinessDataServiceHelper
                .load(sub.toArray(), EntityMetadataCache.getDataEntityType("tlmgt_original_word")));
    }

    /**
     * Loads complete word unit objects by primary key; these same objects are later updated or
     * deleted.
     */
    private static List<DynamicObject> loadWordUnit(List<Object> transedWordIdList) {
        return Arrays.asList(BusinessDataServiceHelper
                .load(transedWordIdList.toArray(), EntityMetadataCache.getDataEntityType("tlmgt_wordunit")));
    }

    /**
     * Returns the ids of word units attached to the given translation files for exactly this
     * source and target language. The list must not be empty, because that would produce "IN ()";
     * callers pass chunks of at most IN_BATCH_SIZE ids taken from a non-empty list.
     */
    private static List<Object> queryWordUnitId(List<Object> transedFileIdList, Object srclangId, Object trglangId) {
        List<Object> result = new ArrayList<>(INITIAL_CAPACITY);
        // One "?" per id; for example, three file ids give "?,?,?".
        String placeholders = transedFileIdList.stream()
                .map(id -> "?")
                .collect(Collectors.joining(","));
        String sql = "SELECT fid FROM t_tlmgt_wordunit WHERE ftransfile IN ("
                + placeholders + ") AND fsrclang = ? AND ftrglang = ?";
        // Parameters must follow the placeholder order: the file ids first, then the source
        // language, then the target language.
        List<Object> params = new ArrayList<>(transedFileIdList);
        params.add(srclangId);
        params.add(trglangId);
        // Runs plain SQL on the "sys.t9n" route; the handler fills result as a side effect, and
        // its own return value is ignored.
        DB.query(new DBRoute("sys.t9n"), sql, params.toArray(), rs -> {
            while (rs.next()) {
                // Ids are read as long values, so the returned list holds Long objects.
                result.add(rs.getLong(1));
            }
            return null;
        });
        return result;
    }

    /**
     * 根据文件主键查询对应的原文主键ID
     *
     * @param fileIds
     * @return
     */
    private static List<Object> queryOriginalWordId(List<Object> fileIds) {
        // Same pattern as queryWordUnitId but with no language filter: it returns the ids of every
        // original word whose file id is in the chunk, which must not be empty.
        List<Object> result = new ArrayList<>(INITIAL_CAPACITY);
        String placeholders = fileIds.stream()
                .map(id -> "?")
                .collect(Collectors.joining(","));
        String sql = "SELECT fid FROM t_tlmgt_original_word WHERE ffileid IN ("
                + placeholders + ")";
        DB.query(new DBRoute("sys.t9n"), sql, fileIds.toArray(), rs -> {
            while (rs.next()) {
                result.add(rs.getLong(1));
            }
            return null;
        });
        return result;
    }

    /**
     * 新增或修改翻译资源文件及译文内容，并删除未匹配上的旧数据
     */
    private static void saveOrUpdateWord(Map<String, DynamicObject> transedFileNumDynMap,
            Map<Object, DynamicObject> oriFileIdDynMap, String resourceTypeNum,
            Object resourceTypeId, Object srclangId, Object trglangId, Map<Object, String> languageMap,
            Map<String, String> appMap, Map<String, String> cloudMap) {
        // Stays null when the group has no translation files or no word units for this language
        // pair; createWordDynamicObject then creates every word unit new.
        Map<String, List<DynamicObject>> transedWordUniqueMap = null;
        if (transedFileNumDynMap != null && !transedFileNumDynMap.isEmpty()) {
            List<Object> transedFileIdList = transedFileNumDynMap.values().stream()
                    .map(DataEntityBase::getPkValue).collect(Collectors.toList());
            // Word unit ids are gathered in chunks of IN_BATCH_SIZE to keep each SQL parameter
            // list bounded, then loaded as objects in chunks of QUERY_BATCH_SIZE.
            List<Object> transedWordIdList = new ArrayList<>(INITIAL_CAPACITY);
            //批量查找译文内容
            ListUtils.partition(transedFileIdList, IN_BATCH_SIZE)
                    .forEach(sub -> transedWordIdList.addAll(queryWordUnitId(sub, srclangId, trglangId)));
            if (!transedWordIdList.isEmpty()) {
                // The grouping key, word hash + source language number + target language number,
                // is the same string that createWordDynamicObject builds, so duplicates of one
                // text land in one list.
                List<DynamicObject> transedWordDynList = new ArrayList<>(INITIAL_CAPACITY);
                ListUtils.partition(transedWordIdList, QUERY_BATCH_SIZE)
                        .forEach(sub -> transedWordDynList.addAll(loadWordUnit(sub)));
                //按文本哈希与原始语言、译文语言编码分组
                transedWordUniqueMap = transedWordDynList.stream()
                        .collect(Collectors.groupingBy(v -> v.getString(WORDHASH) +
                                v.getDynamicObject(SRCLANG).getString(NUMBER) +
                                v.getDynamicObject(TRGLANG).getString(NUMBER)));
            }
        }
        //原始文件主键ID映射翻译资源文件字典
        Map<Object, DynamicObject> oriFileTransDynMap = new HashMap<>(INITIAL_CAPACITY);
        //翻译资源文件保存数据
        List<DynamicObject> fileSaveList = new ArrayList<>(INITIAL_CAPACITY);
        //翻译资源文件修改数据
        List<DynamicObject> fileUpdateList = new ArrayList<>(INITIAL_CAPACITY);
        // Every original file yields one translation file, either new or matched. Matched files
        // are removed from transedFileNumDynMap, so after this loop that map holds only files with
        // no original.
        oriFileIdDynMap.forEach((fileId, originFile) -> {
            //构建翻译资源内容
            DynamicObject dyn = createFileDynamicObject(fileSaveList, fileUpdateList, transedFileNumDynMap, originFile,
                    resourceTypeNum,
                    resourceTypeId, appMap, cloudMap);
            // Maps each original file id to its translation file, so that every original word can
            // find the file it belongs to.
            oriFileTransDynMap.put(fileId, dyn);
        });
        //需要回写推送状态的原始文本
        List<DynamicObject> origWordUpdateList = new ArrayList<>(INITIAL_CAPACITY);
        //译文内容保存数据
        List<DynamicObject> wordSaveList = new ArrayList<>(INITIAL_CAPACITY);
        //译文内容修改数据
        List<DynamicObject> wordUpdateList = new ArrayList<>(INITIAL_CAPACITY);
        // Original words are found by file id in chunks of IN_BATCH_SIZE, then loaded in chunks of
        // QUERY_BATCH_SIZE.
        List<Object> oriWordIdList = new ArrayList<>(INITIAL_CAPACITY);
        //找到原始文件下的全部原始内容
        ListUtils.partition(new ArrayList<>(oriFileIdDynMap.keySet()), IN_BATCH_SIZE)
                .forEach(sub -> oriWordIdList.addAll(queryOriginalWordId(sub)));
        if (!oriWordIdList.isEmpty()) {
            List<DynamicObject> oriWordDynList = new ArrayList<>(INITIAL_CAPACITY);
            ListUtils.partition(oriWordIdList, QUERY_BATCH_SIZE)
                    .forEach(sub -> oriWordDynList.addAll(loadOriginalWord(sub)));
            //为每条原始文本构建译文内容
            for (DynamicObject oriWordDyn : oriWordDynList) {
                Object fileId = oriWordDyn.getDynamicObject(FILEID).getPkValue();
                // Looks up the translation file built above for this word's original file.
                DynamicObject transDyn = oriFileTransDynMap.get(fileId);
                DynamicObject wordDynamicObject = createWordDynamicObject(wordSaveList, wordUpdateList,
                        transedWordUniqueMap, transDyn, oriWordDyn, srclangId, trglangId, languageMap);
                // A non-null result means the word unit was created or changed and the original
                // word's status was set to pushed, so the original word has to be saved as well.
                if (wordDynamicObject != null) {
                    origWordUpdateList.add(oriWordDyn);
                }
            }
        }
        // All writes for this group share one transaction. New files are saved before the word
        // units that refer to their ids.
        try (TXHandle h = TX.required()) {
            try {
                // New objects are saved in a single call, while existing ones are updated in
                // chunks of UPDATE_BATCH_SIZE.
                if (!fileSaveList.isEmpty()) {
                    SaveServiceHelper.save(fileSaveList.toArray(new DynamicObject[0]));
                }
                if (!fileUpdateList.isEmpty()) {
                    ListUtils.partition(fileUpdateList, UPDATE_BATCH_SIZE)
                            .forEach(sub -> SaveServiceHelper.update(sub.toArray(new DynamicObject[0])));
                }
                if (!wordSaveList.isEmpty()) {
                    SaveServiceHelper.save(wordSaveList.toArray(new DynamicObject[0]));
                }
                if (!wordUpdateList.isEmpty()) {
                    ListUtils.partition(wordUpdateList, UPDATE_BATCH_SIZE)
                            .forEach(sub -> SaveServiceHelper.update(sub.toArray(new DynamicObject[0])));
                }
                // Saves the pushed status that createWordDynamicObject set on the original words.
                if (!origWordUpdateList.isEmpty()) {
                    ListUtils.partition(origWordUpdateList, UPDATE_BATCH_SIZE)
                            .forEach(sub -> SaveServiceHelper.update(sub.toArray(new DynamicObject[0])));
                }
                //删除未匹配到原始资源文件的翻译资源文件
                if (transedFileNumDynMap != null && !transedFileNumDynMap.isEmpty()) {
                    // At this point the map holds only translation files that no original claimed,
                    // so these are the stale files of the current group; their word units go with
                    // them in every language pair.
                    Object[] deleteIds = transedFileNumDynMap.values().stream()
                            .map(DataEntityBase::getPkValue).distinct().toArray();
                    DeleteServiceHelper.delete(
                            EntityMetadataCache.getDataEntityType("tlmgt_transfile"), deleteIds);
                    DeleteServiceHelper.delete("tlmgt_wordunit", new QFilter(TRANSFILE, "in", deleteIds).toArray());
                }
                //删除未匹配到原始文本的译文内容
                if (transedWordUniqueMap != null && !transedWordUniqueMap.isEmpty()) {
                    // Leftover word units are those no original word claimed, including the
                    // surplus duplicates of a single key.
                    Set<Object> deleteIds = new HashSet<>(INITIAL_CAPACITY);
                    transedWordUniqueMap.forEach(
                            (k, v) -> deleteIds.addAll(v.stream().map(DataEntityBase::getPkValue)
                                    .collect(Collectors.toSet())));
                    DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("tlmgt_wordunit"), deleteIds.toArray());
                }
            } catch (Exception e) {
                // The error is logged, the transaction is marked for rollback and the exception is
                // rethrown, which ends the loop in saveOrUpdateFileWord.
                log.error("TranWorkBench_saveOrUpdateWord_error.", e);
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 构建翻译资源语言文本对象
     *
     * @param wordSaveList
     * @param wordUpdateList
     * @param transedWordUniqueMap
     * @param transDyn
     * @param oriWordDyn
     * @param srclangId
     * @param trglangId
     * @param languageMap
     * @return
     */
    private static DynamicObject createWordDynamicObject(List<DynamicObject> wordSaveList,
            List<DynamicObject> wordUpdateList,
            Map<String, List<DynamicObject>> transedWordUniqueMap,
            DynamicObject transDyn,
            DynamicObject oriWordDyn,
            Object srclangId, Object trglangId, Map<Object, String> languageMap) {
        // The word hash is the MD5 hex of translation file number + word key + item type, joined
        // with no separator. The same word key in another file, or with another item type,
        // therefore gives a different unit, and a null part contributes "null".
        String fileNumber = transDyn.getString(NUMBER);
        Object fileId = oriWordDyn.getDynamicObject(FILEID).getPkValue();
        String wordkey = oriWordDyn.getString(WORDKEY);
        String itemtype = oriWordDyn.getString(ITEMTYPE);
        String langtext = oriWordDyn.getString(LANGTEXT_TAG);
        // Language numbers come from languageMap; the same numbers select the texts inside
        // langtext and form part of the matching key.
        String srclangNumber = languageMap.get(srclangId);
        String trglangNumber = languageMap.get(trglangId);
        String wordHash = DigestUtils.md5Hex(fileNumber + wordkey + itemtype);
        //已存在的译文内容
        DynamicObject dyn = null;
        //匹配已存在的译文内容
        if (transedWordUniqueMap != null) {
            // The matched list is removed and, if it holds more duplicates, put back without its
            // first entry. Each original word thus claims at most one existing unit, and the
            // unclaimed units are deleted later.
            List<DynamicObject> oldWordDyList =
                    transedWordUniqueMap.remove(wordHash + srclangNumber + trglangNumber);
            if (oldWordDyList != null && !oldWordDyList.isEmpty()) {
                dyn = oldWordDyList.remove(0);
                //剩余的重复数据放回映射中
                if (!oldWordDyList.isEmpty()) {
                    transedWordUniqueMap.put(
                            wordHash + srclangNumber + trglangNumber,
                            oldWordDyList);
                }
            }
        }
        // Matching happens before these checks. When a word is skipped here, any existing unit it
        // already claimed is neither updated nor deleted.
        if (StringUtils.isBlank(langtext)) {
            log.warn("TranWorkBench_createWordDynamicObject_langtext_is_blank,fileId:{}, fileNumber:{}, wordkey:{}",
                    fileId, fileNumber, wordkey);
            return null;
        }
        // langtext is a JSON object keyed by language number. For example, {"A":"x","B":"y"} with
        // source number "A" and target number "B" gives source "x" and target "y".
        Map hashMap = JSONObject.parseObject(langtext, HashMap.class);
        if (null == hashMap || hashMap.isEmpty()) {
            log.warn(
                    "TranWorkBench_createWordDynamicObject_langtext_convert_map_empty,fileId:{}, fileNumber:{}, wordkey:{}",
                    fileId, fileNumber, wordkey);
            return null;
        }
        String source = (String) hashMap.get(srclangNumber);
        //原始文本中没有原始语言的内容时跳过
        if (StringUtils.isBlank(source)) {
            log.warn("TranWorkBench_createWordDynamicObject_source_is_blank,fileId:{}, fileNumber:{}, wordkey:{}",
                    fileId, fileNumber, wordkey);
            return null;
        }
        // Source texts longer than 1024 characters are skipped; the same limit applies to a
        // non-blank target below.
        if (source.length() > 1024) {
            log.warn(
                    "TranWorkBench_createWordDynamicObject_source_length_greaterThan_1024,fileId:{}, fileNumber:{}, wordkey:{}",
                    fileId, fileNumber, wordkey);
            return null;
        }
        // A missing or blank target is allowed and only marks the unit as not yet translated.
        String target = (String) hashMap.get(trglangNumber);
        if (StringUtils.isNotBlank(target) && target.length() > 1024) {
            log.warn(
                    "TranWorkBench_createWordDynamicObject_target_length_greaterThan_1024,fileId:{}, fileNumber:{}, wordkey:{}",
                    fileId, fileNumber, wordkey);
            return null;
        }
        // billno is an MD5 over the word hash, the source text and both language numbers, so
        // editing the source text changes billno but editing the target does not.
        String billno = DigestUtils.md5Hex(wordHash + source + srclangNumber + trglangNumber);
        // For example, a target of "" or null gives "INITIAL", and any non-blank target gives
        // "TRANSLATED".
        String translateState = StringUtils.isBlank(target) ? "INITIAL" : "TRANSLATED";
        //给译文内容赋值
        if (null == dyn) {
            dyn = BusinessDataServiceHelper.newDynamicObject("tlmgt_wordunit");
            dyn.set(WORDKEY, wordkey);
            dyn.set(SRCLANG, srclangId);
            dyn.set(TRGLANG, trglangId);
            // The unit links to the translation file by its id; for new files
            // createFileDynamicObject sets that id in advance, so it exists before either object
            // is saved.
            dyn.set(TRANSFILE, transDyn.get(ID));
            dyn.set(WORDHASH, wordHash);
            // New word units start with bill status "C".
            dyn.set(BILLSTATUS, "C");
            wordSaveList.add(dyn);
        } else {
            //原始文本已推送且内容未发生改变时无需修改
            boolean isOriWordPushed =
                    equalsValue(oriWordDyn.get(STATUS), PushStatusEnum.PUSHED.getType());
            // An existing unit is skipped only when the original word is already pushed and
            // source, billno and target all match under equalsValue. Any difference, or an
            // original not yet pushed, forces an update.
            boolean equalsValue =
                    isOriWordPushed && equalsValue(dyn.get(SOURCE), source) && equalsValue(dyn.get(BILLNO), billno)
                            && equalsValue(dyn.get(TARGET), target);
            if (equalsValue) {
                log.info(
                        "TranWorkBench_createWordDynamicObject_wordNoChange,fileId:{}, fileNumber:{}, wordkey:{}",
                        fileId, fileNumber, wordkey);
                return null;
            }
            // The list holds this same object, so the assignments below still reach the update.
            wordUpdateList.add(dyn);
        }
        dyn.set(TRANSLATESTATE, translateState);
        dyn.set(BILLNO, billno);
        dyn.set(SOURCE, source);
        dyn.set(TARGET, target);
        // Marks the original word as pushed; the caller saves it only because this method returns
        // a non-null value.
        oriWordDyn.set(STATUS, PushStatusEnum.PUSHED.getType());
        return dyn;
    }

    /**
     * 创建翻译资源文件单据对象
     *
     * @param fileSaveList
     * @param fileUpdateList
     * @param transFileMap
     * @param originFile
     * @param resourceTypeNum
     * @param resourceTypeId
     * @param appMap
     * @param cloudMap
     */
    private static DynamicObject createFileDynamicObject(List<DynamicObject> fileSaveList,
            List<DynamicObject> fileUpdateList,
            Map<String, DynamicObject> transFileMap,
            DynamicObject originFile, String resourceTypeNum,
            Object resourceTypeId, Map<String, String> appMap, Map<String, String> cloudMap) {
        //文件编码
        String filecode = originFile.getString(FILECODE);
        //业务云标识
        String domainidentifier = originFile.getString(DOMAINIDENTIFIER);
        //应用标识
        String moduleidentifier = originFile.getString(MODULEIDENTIFIER);
        //资源文件类别
        String resourcefiletype = originFile.getString(RESOURCEFILETYPE);
        //标识
        String resourceidentifier = originFile.getString(RESOURCEIDENTIFIER);
        //文本类别
        String wordtype = originFile.getString(WORDTYPE);
        //数据类别
        String worddatatype = originFile.getString(WORDDATATYPE);
        // The translation file number is the MD5 hex of resource type number, resource file type,
        // domain, module, resource identifier, word type, data type and file code, joined with no
        // separator; a null part contributes "null".
        String number =
                DigestUtils.md5Hex(resourceTypeNum + resourcefiletype + domainidentifier + moduleidentifier +
                        resourceidentifier + wordtype + worddatatype + filecode);
        DynamicObject dyn = null;
        if (null != transFileMap) {
            // Removing the match from the shared map marks that file as still in use, so
            // saveOrUpdateWord later deletes only the files left in the map.
            dyn = transFileMap.remove(number);
        }
        if (dyn == null) {
            dyn = BusinessDataServiceHelper.newDynamicObject("tlmgt_transfile");
            // The id is generated before saving so that word units built in the same run can refer
            // to it.
            dyn.set(ID, DBServiceHelper.genGlobalLongId());
            dyn.set(NUMBER, number);
            dyn.set(RESOURCETYPE, resourceTypeId);
            dyn.set(FILECODE, filecode);
            // New translation files start with status "C".
            dyn.set(STATUS, "C");
            dyn.set(ENABLE, "1");
            // For example, a "wf" file gets no cloud or app, and a "cloud" file gets the cloud
            // looked up by domain identifier. A "metadata" file gets the cloud by domain
            // identifier and the app by module identifier; an unknown identifier yields null.
            switch (resourceTypeNum) {
                case RESOURCE_TYPE_CLOUD:
                    dyn.set(CLOUD, cloudMap.get(domainidentifier));
                    break;
                case RESOURCE_TYPE_WF:
                    break;
                default:
                    dyn.set(CLOUD, cloudMap.get(domainidentifier));
                    dyn.set(APP, appMap.get(moduleidentifier));
                    break;
            }
            fileSaveList.add(dyn);
        } else {
            fileUpdateList.add(dyn);
        }
        // Descriptive attributes are copied from the original on both paths, so an existing file
        // always takes the latest name, inheritance, attributes, dependence, ISV and version.
        dyn.set(NAME, originFile.get(FILENAME));
        dyn.set(FILEINHERIT, originFile.get(FILEINHERIT));
        dyn.set(FILEATTR, originFile.get(FILEATTR));
        dyn.set(FILEDEPENDENCE, originFile.get(FILEDEPENDENCE));
        dyn.set(FILEISV, originFile.get(FILEISV));
        dyn.set(FILEVERSION, originFile.get(FILEVERSION));
        return dyn;
    }

    /**
     * 比较两个值是否相等，Map逐项比较，两个空白值视为相等
     *
     * @param value1
     * @param value2
     * @return
     */
    private static boolean equalsValue(Object value1, Object value2) {
        // Covers identical values, equal values and two nulls.
        if (Objects.equals(value1, value2)) {
            return true;
        }
        // Two maps are equal when they have the same size and each key maps to an equal value. A
        // null value matches only when the other map contains that key with null.
        if (value1 instanceof Map && value2 instanceof Map) {
            Map<?, ?> v1 = (Map<?, ?>) value1;
            Map<?, ?> v2 = (Map<?, ?>) value2;
            if (v1.size() != v2.size()) {
                return false;
            }
            for (Map.Entry<?, ?> e : v1.entrySet()) {
                Object key = e.getKey();
                Object value = e.getValue();
                if (value == null) {
                    if (v2.get(key) == null && v2.containsKey(key)) {
                        continue;
                    }
                    return false;
                } else if (!value.equals(v2.get(key))) {
                    return false;
                }
            }
            return true;
        }
        // The last rule: two non-null values whose string forms are blank count as equal, as with
        // "" and " ", while null against "" does not.
        return (value1 != null && StringUtils.isBlank(value1.toString())) &&
                value2 != null && StringUtils.isBlank(value2.toString());
    }
}
