/*
 * Stand-in of the host platform (not the real one): a list of data entities.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
