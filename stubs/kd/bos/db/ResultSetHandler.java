/*
 * Stand-in of the host platform (not the real one): reads the result set of DB.query.
 */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
