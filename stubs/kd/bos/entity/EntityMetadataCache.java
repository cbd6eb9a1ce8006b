/*
 * Stand-in of the host platform (not the real one): hands out entity metadata by entity number.
 */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return MainEntityType.of(entityName);
    }
}
