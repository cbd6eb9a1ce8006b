/*
 * Stand-in of the host platform (not the real one): the ORM over the tables of MainEntityType. A
 * field or filter property may follow references with a dotted path such as "transfile.app.name"
 * (each step a left join); "ref.id" is the reference column itself. A property that is no field,
 * such as "1", stays as it is written.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Turns entity names, dotted paths and QFilters into SQL run through DB, with one Select per call
 * that collects the left joins and the parameters in placeholder order. Select reuses an alias for
 * a path it has already joined. For "transfile.app.name" it joins t1 and t2 and reads t2's name
 * column, while "transfile.id" reads t0's reference column with no join. In one transaction, save
 * gives objects without an id a new one and writes references as their ids and nulls as the type's
 * empty value. It updates objects marked as from the database and inserts the rest. hint and
 * setLoadMultiLang do nothing.
 */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public ORM hint() {
        return this;
    }

    /**
     * Texts are kept in one language here, so there is nothing more to load.
     */
    public void setLoadMultiLang(boolean loadMultiLang) {
    }

    public DynamicObject queryOne(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Flat rows holding the asked fields (the id when none is asked) under the names they were
     * asked by.
     */
    public DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        Select select = new Select(MainEntityType.of(entityName));
        List<String> names = StringUtils.isBlank(fields) ? List.of("id")
                : Arrays.stream(fields.split(",")).map(String::trim).collect(Collectors.toList());
        String columns = names.stream().map(select::column).collect(Collectors.joining(", "));
        String where = select.where(filters);
        return DB.query(null, "select " + columns + select.from() + where, select.params.toArray(), rs -> {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(null);
                for (int i = 0; i < names.size(); i++) {
                    row.set(names.get(i), rs.getObject(i + 1));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /**
     * Whole objects with every field of their entity.
     */
    public DynamicObject[] load(String entityName, QFilter[] filters) {
        MainEntityType type = MainEntityType.of(entityName);
        Select select = new Select(type);
        List<String> fields = new ArrayList<>(type.fields());
        String where = select.where(filters);
        String columns = fields.stream().map(f -> "t0." + type.column(f)).collect(Collectors.joining(", "));
        return DB.query(null, "select " + columns + select.from() + where, select.params.toArray(), rs -> {
            List<DynamicObject> objects = new ArrayList<>();
            while (rs.next()) {
                DynamicObject object = new DynamicObject(type);
                for (int i = 0; i < fields.size(); i++) {
                    object.set(fields.get(i), rs.getObject(i + 1));
                }
                object.setFromDatabase(true);
                objects.add(object);
            }
            return objects.toArray(new DynamicObject[0]);
        });
    }

    /**
     * Inserts new objects, with a new id where they have none, and updates loaded ones.
     */
    public void save(DynamicObject[] objects) {
        try (TXHandle h = TX.required()) {
            for (DynamicObject object : objects) {
                MainEntityType type = object.getDynamicObjectType();
                if (object.getPkValue() == null) {
                    object.set("id", DBServiceHelper.genGlobalLongId());
                }
                Map<String, Object> values = new LinkedHashMap<>();
                type.fields().stream().filter(f -> !"id".equals(f)).forEach(f -> {
                    Object value = object.get(f);
                    values.put(type.column(f), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                            : value == null ? type.emptyValue(f) : value);
                });
                values.put("fid", object.getPkValue());
                String sql = object.isFromDatabase()
                        ? "update " + type.table() + " set " + values.keySet().stream().filter(c -> !"fid".equals(c))
                        .map(c -> c + " = ?").collect(Collectors.joining(", ")) + " where fid = ?"
                        : "insert into " + type.table() + " (" + String.join(", ", values.keySet()) + ") values ("
                        + values.keySet().stream().map(c -> "?").collect(Collectors.joining(", ")) + ")";
                DB.execute(sql, values.values().toArray());
                object.setFromDatabase(true);
            }
        }
    }

    public void delete(String entityName, QFilter[] filters) {
        MainEntityType type = MainEntityType.of(entityName);
        Select select = new Select(type);
        String where = select.where(filters);
        DB.execute("delete from " + type.table() + " where fid in (select t0.fid" + select.from() + where + ")",
                select.params.toArray());
    }

    /**
     * Builds the from part with its joins, and the parameters, while columns and filters are turned
     * into SQL.
     */
    private static final class Select {

        private final MainEntityType root;
        private final StringBuilder joins = new StringBuilder();
        private final Map<String, String> aliases = new HashMap<>();
        private final List<Object> params = new ArrayList<>();

        Select(MainEntityType root) {
            this.root = root;
        }

        String column(String path) {
            String[] steps = path.split("\\.");
            if (steps.length == 1 && !root.has(path)) {
                return path;
            }
            int last = steps.length > 1 && "id".equals(steps[steps.length - 1]) ? steps.length - 2 : steps.length - 1;
            MainEntityType type = root;
            String alias = "t0";
            for (int i = 0; i < last; i++) {
                String key = String.join(".", Arrays.copyOf(steps, i + 1));
                MainEntityType ref = type.refType(steps[i]);
                String joined = aliases.get(key);
                if (joined == null) {
                    joined = "t" + (aliases.size() + 1);
                    aliases.put(key, joined);
                    joins.append(" left join ").append(ref.table()).append(' ').append(joined)
                            .append(" on ").append(joined).append(".fid = ").append(alias).append('.').append(type.column(steps[i]));
                }
                alias = joined;
                type = ref;
            }
            return alias + "." + type.column(steps[last]);
        }

        String where(QFilter[] filters) {
            List<String> conditions = filters == null ? List.of() : Arrays.stream(filters).filter(Objects::nonNull)
                    .map(f -> f.toSql(this::column, params)).collect(Collectors.toList());
            return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
        }

        String from() {
            return " from " + root.table() + " t0" + joins;
        }
    }
}
