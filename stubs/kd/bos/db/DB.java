/*
 * Stand-in of the host platform (not the real one): plain JDBC on an H2 database. Its URL is the
 * setting kd.db.url (system property) or KD_DB_URL (environment variable); without one it is the
 * file database ./data/tlmgt. A statement runs on the thread's transaction when TX has one open.
 * Tables named t_<entity> in the SQL are created from their metadata on first use.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.tx.TX;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;

public class DB {

    private static final Pattern TABLE = Pattern.compile("\\bt_(\\w+)", Pattern.CASE_INSENSITIVE);

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, params, ps -> {
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static int execute(String sql, Object[] params) {
        return run(sql, params, PreparedStatement::executeUpdate);
    }

    public static Connection open() throws SQLException {
        String url = System.getProperty("kd.db.url", System.getenv().getOrDefault("KD_DB_URL", "jdbc:h2:./data/tlmgt"));
        return DriverManager.getConnection(url, "sa", "");
    }

    private static <T> T run(String sql, Object[] params, Work<T> work) {
        Matcher tables = TABLE.matcher(sql);
        while (tables.find()) {
            MainEntityType.of(tables.group(1).toLowerCase());
        }
        Connection txConnection = TX.connection();
        try (Connection own = txConnection == null ? open() : null;
             PreparedStatement ps = (own == null ? txConnection : own).prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return work.run(ps);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e);
        }
    }

    private interface Work<T> {
        T run(PreparedStatement ps) throws Exception;
    }
}
