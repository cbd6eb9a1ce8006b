/*
 * Stand-in of the host platform (not the real one): resource texts; it returns the default text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return description;
    }
}
