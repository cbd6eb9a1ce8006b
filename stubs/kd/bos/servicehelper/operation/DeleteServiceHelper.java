/*
 * Stand-in of the host platform (not the real one): deletes data entities by id or by filter.
 */
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static void delete(MainEntityType type, Object[] pks) {
        delete(type.getName(), new QFilter("id", "in", pks).toArray());
    }

    public static void delete(String entityName, QFilter[] filters) {
        ORM.create().delete(entityName, filters);
    }
}
