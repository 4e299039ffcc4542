/*
 * Configures one named connection pool from a JDBC URL or a resource name. Setting the URL also
 * picks the provider class. setupDataSource then instantiates that class, passes it the URL and
 * registers it with ConnectionPool under this setter's pool key. If a test query is set, it runs
 * once, so a bad configuration fails at startup; call setConnectionProviderClass after setJdbcURL
 * to override the automatic choice.
 */
package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;

import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.lang.StringUtils;

public class ConnectionPoolSetter implements IConnectionPoolAware {

    private static final String JNDI_JDBC_PREFIX = "jdbc/";
    private String connectionPoolKey = ConnectionPool.DEFAULT_CONN_POOL_KEY;
    private String jdbcURL;
    private String testSQL;
    private Class<? extends IConnectionProvider> connectionProviderClass;

    /**
     * Throws NullPointerException when the provider class or URL is missing, and
     * IllegalStateException when instantiation or the test query fails.
     */
    public void setupDataSource() {

        if (connectionProviderClass == null) {
            throw new NullPointerException("connectionProviderClass not set.");
        }
        if (StringUtils.isBlank(jdbcURL)) {
            throw new NullPointerException("jdbcURL not set.");
        }


        IConnectionProvider ocp = null;
        try {
            // Needs an accessible no-argument constructor on the provider class.
            ocp = connectionProviderClass.newInstance();
            ocp.setConnString(jdbcURL);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalStateException(" Cannot initialize Connection Provider.  "
                    + " Make sure that the ConnectionProvider setting points to a "
                    + " class that implements interface IConnectionProvider.  "
                    + " Current Setting:" + connectionProviderClass);
        }
        // Replaces any provider already registered under the same key.
        ConnectionPool.setConnectionProvider(ocp, connectionPoolKey);
        if (StringUtils.isNotBlank(testSQL)) {
            ResultSet rs = null;
            Connection c = null;
            try {
                c = ConnectionPool.getConn(connectionPoolKey);
                // Only checks that the query runs, and no rows are read before both resources are
                // closed.
                rs = DBUtils.getResultSet(c, testSQL);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new IllegalStateException("Cannot initialize Connection Pool:" + ex.getMessage());
            } finally {
                DBUtils.closeQuietly(c, rs);
            }
        }
    }

    @Override
    public void setConnectionPoolKey(String _connectionPoolKey) {
        this.connectionPoolKey = _connectionPoolKey;
    }

    @Override
    public String getConnectionPoolKey() {
        return connectionPoolKey;
    }

    public void setJdbcURL(String _jdbcURL) {
        if (StringUtils.isBlank(_jdbcURL)) {
            throw new IllegalArgumentException("jdbcURL argument must be a jdbc url or a jndi context");
        }

        // Values starting with "jdbc/" are treated as a naming resource and use
        // DataSourceConnectionProvider. Anything else, including full "jdbc:" URLs, uses
        // JDBCPooledConnProvider.
        if (_jdbcURL.startsWith(JNDI_JDBC_PREFIX)) {
            setConnectionProviderClass(DataSourceConnectionProvider.class);
        } else {
            setConnectionProviderClass(JDBCPooledConnProvider.class);
        }

        this.jdbcURL = _jdbcURL;
    }

    public void setConnectionProviderClass(Class<? extends IConnectionProvider> _connectionProviderClass) {
        // asSubclass throws ClassCastException at run time if a raw class that does not implement
        // the interface is passed.
        this.connectionProviderClass = _connectionProviderClass.asSubclass(IConnectionProvider.class);
    }

    public void setTestSQL(String testSQL) {
        this.testSQL = testSQL;
    }

    /**
     * Example startup that registers two pools, one under the default key and one under a named
     * key, each checked with a single-row test query.
     */
    public static void main(String[] args) {
        //initialize pool to default database

        ConnectionPoolSetter x = new ConnectionPoolSetter();

        x.setTestSQL("select * from police_officers where rownum=1");
        x.setJdbcURL("jdbc:oracle:thin:db_user/db_password@db1.example:1521:cpcs");
        x.setupDataSource();


        ConnectionPoolSetter xhr = new ConnectionPoolSetter();
        xhr.setTestSQL("select * from t_alert_al where rownum=1");
        xhr.setJdbcURL("jdbc:oracle:thin:db_user/db_password@db2.example:1521:ssad");
        xhr.setConnectionPoolKey("SSAD");
        xhr.setupDataSource();
    }
}
