/*
 * Tests ConnectionPool: named pools created by ConnectionPoolSetter from JDBC URLs or JNDI names,
 * the default pool name and its fallbacks, and the setup check query. It also covers JDBC pool
 * statistics and proxy connections driven by the proxyConfig system property. Pools are static
 * state, so reset runs after each test to restore the default name, drop every pool and release
 * the current ApplicationService. Each assertion identifies which database a connection reached by
 * asking it for its current database name.
 */
package com.obvatro.lib.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.ApplicationService;
import com.obvatro.lib.DBUtils;
import com.obvatro.lib.ProxyConnection;
import com.obvatro.lib.testmodel.TestDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConnectionPoolTest {

    @AfterEach
    void reset() {
        ConnectionPool.resetDefaultConnectionPoolName();
        ConnectionPool.reset();
        ApplicationService.release();
    }

    /**
     * Closes the connection after the query, even when the query fails, so the test does not hold
     * it open.
     */
    private static String database(Connection c) throws SQLException {
        try {
            return DBUtils.getSValue(c, "select database()");
        } finally {
            c.close();
        }
    }

    /**
     * The test query runs during setupDataSource to check the new pool; the JNDI test passes null
     * here.
     */
    private static ConnectionPoolSetter setter(String url, String poolName, String testSql) {
        ConnectionPoolSetter setter = new ConnectionPoolSetter();
        setter.setJdbcURL(url);
        setter.setConnectionPoolKey(poolName);
        setter.setTestSQL(testSql);
        return setter;
    }

    @Test
    void namedPoolsFromJdbcUrls() throws Exception {
        setter(TestDb.MYSQL_URL, ConnectionPool.DEFAULT_CONN_POOL_KEY, "select 1 from dual").setupDataSource();
        setter(TestDb.ORACLE_URL, "ora", "select 1 from dual").setupDataSource();

        assertEquals("nuf", database(ConnectionPool.getConn()));
        assertEquals("nuf_ora", database(ConnectionPool.getConn("ora")));
        // An empty pool name falls back to the default pool.
        assertEquals("nuf", database(ConnectionPool.getConn("")));
        assertEquals(TestDb.MYSQL_URL, ConnectionPool.getConnectionString());

        // Changing the default redirects both getConn() and getConnectionString, and naming an
        // unknown pool as the default is refused.
        ConnectionPool.setDefaultConnectionPoolName("ora");
        assertEquals("nuf_ora", database(ConnectionPool.getConn()));
        assertEquals(TestDb.ORACLE_URL, ConnectionPool.getConnectionString());
        assertThrows(IllegalStateException.class, () -> ConnectionPool.setDefaultConnectionPoolName("missing"));
        assertThrows(IllegalStateException.class, () -> ConnectionPool.getConn("missing"));
    }

    @Test
    void failingTestSqlStopsTheSetup() {
        ConnectionPoolSetter setter = setter(TestDb.MYSQL_URL, "broken", "select * from no_such_table");
        // A failing check query makes setup throw, with a fixed prefix on the message.
        IllegalStateException ex = assertThrows(IllegalStateException.class, setter::setupDataSource);
        assertTrue(ex.getMessage().startsWith("Cannot initialize Connection Pool:"), ex.getMessage());
    }

    @Test
    void poolStatisticsCountActiveAndIdleConnections() throws Exception {
        JDBCPooledConnProvider provider = new JDBCPooledConnProvider();
        provider.setConnString(TestDb.MYSQL_URL);
        // Two borrowed connections count as active; closing one moves it to idle rather than
        // discarding it.
        Connection first = provider.getConn();
        Connection second = provider.getConn();
        assertEquals("-----:NumActive: 2:NumIdle: 0-----", provider.getPoolStatistics());
        first.close();
        assertEquals("-----:NumActive: 1:NumIdle: 1-----", provider.getPoolStatistics());
        second.close();
    }

    @Test
    void jndiNamesAndSetupConnection() throws Exception {
        // A name without a jdbc: prefix is looked up as a JNDI name, which the test expects to
        // reach the nuf_ora database.
        setter("jdbc/nuf_ora", "jndi", null).setupDataSource();
        assertEquals("nuf_ora", database(ConnectionPool.getConn("jndi")));

        // setupConnection configures the default pool, so getConn() with no name now uses it and
        // reports the JNDI name as its connection string.
        DBUtils.setupConnection("jdbc/nuf");
        assertEquals("nuf", database(ConnectionPool.getConn()));
        assertEquals("jdbc/nuf", ConnectionPool.getConnectionString());
    }

    @Test
    void proxiedPoolsComeFromTheProxyConfigProperty() throws Exception {
        // Comma-separated entries, each a colon-delimited pool name followed by one or two values;
        // pools not listed, such as jdbc/nuf, are not proxied.
        System.setProperty("proxyConfig", "proxied:APP_SCHEMA:appuser,schemaonly:APP_SCHEMA,jdbc/nuf_ora:SHOP:appuser");
        try {
            ApplicationService.newCurrent("jsmith@corp.example");
            // For an entry with a third field, the user is the current service user cut at "@";
            // for a two-field entry it is the full name.
            assertTrue(new ProxyConnection(null, "proxied").isProxied());
            assertEquals("jsmith", new ProxyConnection(null, "proxied").getUser());
            assertEquals("jsmith@corp.example", new ProxyConnection(null, "schemaonly").getUser());
            assertFalse(new ProxyConnection(null, "jdbc/nuf").isProxied());

            ProxyDataSourceConnectionProvider provider = new ProxyDataSourceConnectionProvider();
            provider.setConnString("jdbc/nuf");
            // A pool not listed in proxyConfig gives an ordinary connection.
            Connection plain = provider.getConn();
            assertEquals("nuf", database(plain));

            ProxyDataSourceConnectionProvider proxied = new ProxyDataSourceConnectionProvider();
            proxied.setConnString("jdbc/nuf_ora");
            ConnectionPool.setConnectionProvider(proxied, "shop");
            // no OracleConnection on the stand-in, so the proxy session fails
            SQLException ex = assertThrows(SQLException.class, () -> ConnectionPool.getConn("shop"));
            // The proxy failure reaches the caller as an SQLException that wraps a
            // RuntimeException cause.
            assertTrue(ex.getCause() instanceof RuntimeException, String.valueOf(ex.getCause()));
        } finally {
            // Cleared in finally, so the JVM-wide property does not affect other tests.
            System.clearProperty("proxyConfig");
        }
    }
}
