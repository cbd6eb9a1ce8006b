/*
 * Stand-in of the host platform (not the real one): the metadata of one entity. Its fields are read
 * from metadata/<entity>.properties on the class path, each "field=long", "field=text" or
 * "field=<entity>" for a reference to that entity's id. Entity x is table t_x, field f is column ff
 * and the primary key is fid; a missing table is created on first use and filled from
 * metadata/<entity>.sql where that file exists.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.exception.KDException;

public class MainEntityType {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private final String name;
    private final Properties fields = new Properties();

    private MainEntityType(String name) {
        this.name = name;
        try (InputStream in = resource(name + ".properties")) {
            if (in == null) {
                throw new KDException("unknown entity " + name);
            }
            fields.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDException(e);
        }
    }

    public static synchronized MainEntityType of(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            type = new MainEntityType(name);
            TYPES.put(name, type);
            type.createTable();
        }
        return type;
    }

    public String getName() {
        return name;
    }

    public String table() {
        return "t_" + name;
    }

    public String column(String field) {
        return "f" + field;
    }

    public Set<String> fields() {
        return fields.stringPropertyNames();
    }

    public boolean has(String field) {
        return fields.containsKey(field);
    }

    public boolean isRef(String field) {
        String kind = fields.getProperty(field);
        return !"long".equals(kind) && !"text".equals(kind);
    }

    public MainEntityType refType(String field) {
        return of(fields.getProperty(field));
    }

    /**
     * An unset reference is stored as the empty id of its entity: 0, or ' ' for text ids.
     */
    public Object emptyValue(String field) {
        return isRef(field) ? (isLong(field) ? (Object) 0L : " ") : null;
    }

    private boolean isLong(String field) {
        return isRef(field) ? refType(field).isLong("id") : "long".equals(fields.getProperty(field));
    }

    private void createTable() {
        try (Connection c = DB.open(); Statement st = c.createStatement();
             InputStream preset = resource(name + ".sql")) {
            if (c.getMetaData().getTables(null, null, table().toUpperCase(), null).next()) {
                return;
            }
            String columns = fields().stream().map(f -> column(f) + (isLong(f) ? " bigint" : " varchar"))
                    .collect(Collectors.joining(", "));
            st.execute("create table " + table() + " (" + columns + ", primary key (fid))");
            if (preset != null) {
                st.execute(new String(preset.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (SQLException | IOException e) {
            throw new KDException(e);
        }
    }

    private static InputStream resource(String file) {
        return MainEntityType.class.getClassLoader().getResourceAsStream("metadata/" + file);
    }
}
