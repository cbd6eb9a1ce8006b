/*
 * Stand-in of the host platform (not the real one): one JDBC transaction per thread. required()
 * joins the thread's open transaction or begins one; the outermost handle commits it on close,
 * or rolls it back when any handle was marked for rollback.
 */
package kd.bos.db.tx;

import java.sql.Connection;

public class TX {

    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle handle = CURRENT.get();
        if (handle == null) {
            handle = new TXHandle();
            CURRENT.set(handle);
        }
        handle.depth++;
        return handle;
    }

    /**
     * The connection of the thread's open transaction, or null.
     */
    public static Connection connection() {
        TXHandle handle = CURRENT.get();
        return handle == null ? null : handle.connection;
    }
}
