/*
 * Stand-in of the host platform (not the real one): new ids, rising from the start time in
 * microseconds, so they do not repeat between runs.
 */
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genGlobalLongId() {
        return LAST_ID.incrementAndGet();
    }
}
