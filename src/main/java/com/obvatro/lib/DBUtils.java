package com.obvatro.lib;

import com.obvatro.lib.db.ConnectionPoolSetter;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * JDBC helpers. Every statement is prepared and its values are bound as parameters.
 */
public final class DBUtils {

    private DBUtils() {
    }

    public static void closeQuietly(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeQuietly(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeQuietly(Connection conn, ResultSet rs) {
        closeRset(rs);
        closeQuietly(conn);
    }

    /**
     * Closes the result set and the statement that opened it.
     */
    public static void closeRset(ResultSet rs) {
        if (rs != null) {
            Statement stmt = null;
            try {
                stmt = rs.getStatement();
                rs.close();
            } catch (Exception e) {
            }
            closeQuietly(stmt);
        }
    }

    public static ResultSet getResultSet(Connection c, String sql) throws SQLException {
        return getResultSet(c, sql, null);
    }

    /**
     * The result set is open, and so is its statement: close both with closeRset.
     */
    public static ResultSet getResultSet(Connection c, String sql, Object[] params) throws SQLException {
        return executeQuery(c.prepareStatement(sql), params);
    }

    public static ResultSet getScrollableResultSet(Connection c, String sql, Object[] params) throws SQLException {
        return executeQuery(c.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY), params);
    }

    private static ResultSet executeQuery(PreparedStatement stmt, Object[] params) throws SQLException {
        try {
            fillStatement(stmt, params);
            return stmt.executeQuery();
        } catch (SQLException e) {
            closeQuietly(stmt);
            throw e;
        }
    }

    /**
     * Binds the values by position; a java.util.Date is bound as a timestamp.
     */
    public static void fillStatement(PreparedStatement stmt, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            if (param != null && param.getClass() == java.util.Date.class) {
                param = new Timestamp(((java.util.Date) param).getTime());
            }
            stmt.setObject(i + 1, param);
        }
    }

    /**
     * The first column of the first row, 0 when there is no row.
     */
    public static int getIntValue(Connection c, String sql, Object... params) throws SQLException {
        ResultSet rs = null;
        try {
            rs = getResultSet(c, sql, params);
            return rs.next() ? rs.getInt(1) : 0;
        } finally {
            closeRset(rs);
        }
    }

    /**
     * The first column of the first row, null when there is no row.
     */
    public static String getSValue(Connection c, String sql, Object... params) throws SQLException {
        ResultSet rs = null;
        try {
            rs = getResultSet(c, sql, params);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            closeRset(rs);
        }
    }

    public static void executeSQL(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = c.prepareStatement(sql);
            fillStatement(stmt, params);
            stmt.execute();
        } finally {
            closeQuietly(stmt);
        }
    }

    public static String clobToString(Clob clob) throws Exception {
        StringBuilder ret = new StringBuilder();
        Reader reader = clob.getCharacterStream();
        try {
            char[] buf = new char[1024];
            int numRead;
            while ((numRead = reader.read(buf)) != -1) {
                ret.append(buf, 0, numRead);
            }
        } finally {
            reader.close();
        }
        return ret.toString();
    }

    /**
     * Sets up the default connection pool for the JDBC URL or JNDI name.
     */
    public static void setupConnection(String jdbcUrl) {
        ConnectionPoolSetter setter = new ConnectionPoolSetter();
        setter.setJdbcURL(jdbcUrl);
        setter.setupDataSource();
    }
}
