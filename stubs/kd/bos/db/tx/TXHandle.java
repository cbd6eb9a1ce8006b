/*
 * Stand-in of the host platform (not the real one): a handle on the thread's transaction, see TX.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.exception.KDException;

/**
 * Only the last close clears the thread's transaction, then commits or rolls back and closes the
 * connection.
 */
public class TXHandle implements AutoCloseable {

    final Connection connection;
    int depth;
    private boolean rollback;

    TXHandle() {
        try {
            connection = DB.open();
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new KDException(e);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (--depth > 0) {
            return;
        }
        TX.CURRENT.remove();
        try (Connection c = connection) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new KDException(e);
        }
    }
}
