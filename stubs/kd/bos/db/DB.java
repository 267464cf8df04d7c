// Stand-in of the platform's database access: one JDBC connection to the database named by the
// system property kd.db.url (an in-memory H2 database by default), with the stand-in's own tables
// and the module's schema (iep.sql) created on first use.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Scanner;

import kd.bos.exception.KDBizException;

public class DB {
    private static Connection connection;

    private static synchronized Connection connection() throws Exception {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:iep;DB_CLOSE_DELAY=-1"));
            try (InputStream in = DB.class.getResourceAsStream("/iep.sql")) {
                String schema = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
                connection.createStatement().execute("CREATE TABLE IF NOT EXISTS bos_formmeta (number VARCHAR(100) PRIMARY KEY, "
                        + "name VARCHAR(200), mainorg VARCHAR(100), dbroutekey VARCHAR(100));"
                        + "CREATE TABLE IF NOT EXISTS bos_operationrecord (entity VARCHAR(100), operation VARCHAR(100), billid BIGINT);"
                        + schema);
            }
        }
        return connection;
    }

    public static boolean exitsTable(DBRoute route, String tableName) {
        // The route is ignored here too; the name is looked up in upper case, as H2 stores
        // unquoted table names.
        return query(route, "SELECT count(*) FROM information_schema.tables WHERE table_name = ?",
                new Object[] {tableName.toUpperCase()}, rs -> rs.next() && rs.getInt(1) > 0);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    /**
     * The route is ignored here: every query and update runs on the one connection, where the
     * platform picks the database by the route.
     */
    public static synchronized <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /** Runs one or more statements (separated by ';') and gives the count of rows changed. */
    public static synchronized int update(DBRoute route, String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws Exception {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
