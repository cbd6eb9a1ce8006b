/*
 * Stand-in of the host platform (not the real one): the base of data entities.
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
