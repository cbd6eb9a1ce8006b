/*
 * Stand-in of the host platform (not the real one): a data entity's values by field name. A loaded
 * object knows its entity, and getDynamicObject loads the object a reference field points at; a
 * flat query row has no entity and holds the queried fields under the names they were asked by.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DynamicObject extends DataEntityBase {

    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean fromDatabase;

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value != null && !(value instanceof DynamicObject)) {
            DynamicObject[] found = ORM.create().load(type.refType(name).getName(), new QFilter("id", "=", value).toArray());
            if (found.length == 0) {
                return null;
            }
            value = found[0];
            set(name, value);
        }
        return (DynamicObject) value;
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public boolean isFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
