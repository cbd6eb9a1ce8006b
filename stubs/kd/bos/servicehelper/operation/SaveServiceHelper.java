/*
 * Stand-in of the host platform (not the real one): saves data entities, see ORM.save.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        ORM.create().save(dataEntities);
    }

    public static void update(DynamicObject[] dataEntities) {
        ORM.create().save(dataEntities);
    }
}
