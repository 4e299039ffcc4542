/*
 * Static facade that hands out connections from named providers held in a ConnectionPoolManager.
 * Each thread carries its own current pool name, starting at the default key.
 * setDefaultConnectionPoolName switches that name after checking it is registered, and getConn
 * without a name uses it. Providers must be registered through setConnectionProvider before any
 * connection is requested.
 */
package com.obvatro.lib.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class ConnectionPool {
    //constructors
    private ConnectionPool() {
        //avoid nstantiation of this class
    }
    //static members
    private static final Logger logger = Logger.getLogger(ConnectionPool.class.getName());
    public static final String DEFAULT_CONN_POOL_KEY = "default_conn_pool";
    /**
     * Created lazily on first use; reset discards it, so every registered provider is forgotten.
     */
    private static ConnectionPoolManager connectionPoolManager = null;
    /**
     * Each thread sees the default key until it sets another name.
     */
    private static final ThreadLocal currentPool = new ThreadLocal() {
        @Override
        protected synchronized Object initialValue() {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Creating Connection Pool's Thread Local");
            }
            return DEFAULT_CONN_POOL_KEY;
        }
    };

    public static void reset() {
        connectionPoolManager = null;
    }

    public static void setDefaultConnectionPoolName(String poolName) {
        // Rejects unknown names, so this thread is never switched to a name without a provider.
        if (getConnectionPoolManager().get(poolName) == null) {
            throw new IllegalStateException("Connection Pool with key \"" + poolName + "\" not defined!");
        }
        currentPool.set(poolName);
    }

    public static void resetDefaultConnectionPoolName() {
        currentPool.set(DEFAULT_CONN_POOL_KEY);
    }

    public static synchronized Connection getConn() throws SQLException {
        ConnectionPoolManager poolManager = getConnectionPoolManager();
        // Only checks that at least one provider is registered, not that the thread's current name
        // is among them.
        Validate.isTrue(poolManager.size() > 0, "Connection Provider not Initialized!");
        String cpname = (String) currentPool.get();
        return poolManager.get(cpname).getConn();
    }
    
    

    public static synchronized String getConnectionString() throws SQLException {
        ConnectionPoolManager poolManager = getConnectionPoolManager();
        Validate.isTrue(poolManager.size() > 0, "Connection Provider not Initialized!");
        String cpname = (String) currentPool.get();
        return poolManager.get(cpname).getConnString();
    }

    public static synchronized Connection getConn(String poolName) throws SQLException {
        // Null, empty or whitespace-only names fall back to the thread's current pool.
        if (StringUtils.isBlank(poolName)) {
            return getConn();
        }
        if (getConnectionPoolManager().get(poolName) == null) {

            throw new IllegalStateException("Connection Pool with key \"" + poolName + "\" not defined!");

        }
        return getConnectionPoolManager().get(poolName).getConn();
    }

    public static synchronized void setConnectionProvider(IConnectionProvider connectionProvider, String poolName) {
        // The default key goes through the one-argument put, which stores under that same key, so
        // both branches store by name.
        if (DEFAULT_CONN_POOL_KEY.equals(poolName)) {
            getConnectionPoolManager().put(connectionProvider);
        } else {
            getConnectionPoolManager().put(poolName, connectionProvider);
        }
    }

    public static synchronized void setConnectionProvider(IConnectionProvider _connectionProvider) {
        getConnectionPoolManager().put(_connectionProvider);
    }

    private static ConnectionPoolManager getConnectionPoolManager() {
        if (connectionPoolManager == null) {
            connectionPoolManager = new ConnectionPoolManager();
        }
        return connectionPoolManager;
    }

    /**
     * Clears this thread's value, and the next get in the thread restores the default key through
     * initialValue.
     */
    public static void remove() {
        if (currentPool != null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Removing Connection Pool from Thread Local");
            }
            currentPool.remove();
        }

    }
}
