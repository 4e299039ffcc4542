package com.obvatro.lib.testmodel;

import com.obvatro.lib.db.ConnectionPool;
import com.obvatro.lib.db.ConnectionPoolSetter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The MariaDB stand-in of the tests: host, port, user and password come from the system
 * properties db.host, db.port, db.user and db.password.
 */
public final class TestDb {
    private static final String BASE = "jdbc:mysql://" + System.getProperty("db.host", "127.0.0.1") + ":"
            + System.getProperty("db.port", "3307") + "/";
    private static final String CREDENTIALS = "?user=" + System.getProperty("db.user", "nuf") + "&password="
            + System.getProperty("db.password", "nuf");
    public static final String MYSQL_URL = BASE + "nuf" + CREDENTIALS;
    public static final String ORACLE_URL = BASE + "nuf_ora" + CREDENTIALS
            + "&sessionVariables=sql_mode='ORACLE'&useServerPrepStmts=true";

    private TestDb() {
    }

    public static Connection mysql() throws SQLException {
        return DriverManager.getConnection(MYSQL_URL);
    }

    public static Connection oracle() throws SQLException {
        return DriverManager.getConnection(ORACLE_URL);
    }

    /** Runs the statements on a connection of its own. */
    public static void execute(String url, String... sql) throws SQLException {
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    /** Makes the pool of that URL the default pool, as an application does at start. */
    public static void defaultPool(String url) {
        ConnectionPool.reset();
        ConnectionPool.resetDefaultConnectionPoolName();
        ConnectionPoolSetter setter = new ConnectionPoolSetter();
        setter.setJdbcURL(url);
        setter.setupDataSource();
    }

    public static void createItemTable() throws SQLException {
        execute(MYSQL_URL, "drop table if exists item",
                "create table item (id bigint primary key, name varchar(100), qty int, create_date datetime(3),"
                        + " create_user varchar(50), update_date datetime(3), update_user varchar(50))");
    }
}
