/*
 * Stand-in of the host platform (not the real one): a named lock held in this process; tryLock
 * fails while another holder has the name.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock {

    private static final Map<String, DLock> HELD = new ConcurrentHashMap<>();

    private final String name;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name, String description) {
        return new DLock(name);
    }

    public boolean tryLock() {
        return HELD.putIfAbsent(name, this) == null;
    }

    public void unlock() {
        HELD.remove(name, this);
    }
}
