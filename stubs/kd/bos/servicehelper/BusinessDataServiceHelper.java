/*
 * Stand-in of the host platform (not the real one): loads whole data entities (every field, whatever
 * fields are asked) and makes new ones, see ORM.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return ORM.create().load(entityName, filters);
    }

    public static DynamicObject[] load(Object[] pkArray, MainEntityType type) {
        return ORM.create().load(type.getName(), new QFilter("id", "in", pkArray).toArray());
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        Arrays.stream(load(entityName, selectFields, filters)).forEach(o -> objects.put(o.getPkValue(), o));
        return objects;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(MainEntityType.of(entityName));
    }
}
