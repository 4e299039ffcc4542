package com.obvatro.lib;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class allowing to get a database connection for a given proxied pool
 * and such to the pool current (CWS) user.
 * 
 * For that, it keeps a cache of the proxied database pools configurations: pool
 * name, schema and user. This metadata is read from the "proxyConfig" system
 * property.
 * 
 * A pool configuration is taking the following format
 * myPool:mySchema:myUserPoolName
 * 
 * The pool name is required as it is used to key the values.
 * 
 * The remaining values are optional. However, it is more coherent to either
 * have both optional values or none at all.
 * 
 */
public class ProxyConnection {

    /**
     * Shared by all instances and keyed by pool name. Only non-empty configurations are stored, so
     * unproxied pools reread the system property on every call, and cached entries never pick up
     * later property changes.
     */
    private static final Map<String, String> dbPoolsConfig = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Logger logger = Logger.getLogger(ProxyConnection.class.getName());
    private Connection conn;
    private String poolName;

    /**
     * Positions of the parameters in a pool configuration
     */
    private enum PROXYPOOLPARAMETER {
        /**
         * The order must match the field order in "pool:schema:user", because ordinal() is used as
         * the split index.
         */
        POOL,
        SCHEMA,
        USERNAME
    }

    public ProxyConnection(Connection conn, String poolName) {
        this.conn = conn;
        this.poolName = poolName;

    }

    /**
     * Indicates whether this pool accepts proxy connection or not.
     * 
     * Database Connection pools expecting proxy connection are configured as
     * system properties.
     * 
     * When the database pool name is not part of the system property, the pool
     * is not a proxied one.
     * 
     * @return wether this pool is proxied or not
     */
    public boolean isProxied() {
        return !StringUtils.isEmpty(getProxiedPoolConfig());
    }

    /**
     * Get the CWS user for the current session
     * 
     * @return user the CWS user
     */
    public String getUser() {
        String user = ApplicationService.getCurrentUsername();
        // The '@' suffix is cut only when the configuration has a non-empty third field:
        // "user@domain" becomes "user".
        boolean hasUsernameParameter = !StringUtils.isEmpty(getProxiedPoolParameter(PROXYPOOLPARAMETER.USERNAME));

        // When the username parameter is found in the pool configuration and
        // the user value has a '@'(in the case of ad account) we want to
        // remove everything from after that value onwards.
        if (user != null && hasUsernameParameter) {
            int addCharIndex = user.indexOf('@');
            if (addCharIndex != -1) {
                user = user.substring(0, addCharIndex);
            }
        }
        return user;
    }

    /**
     * Retrieve a pool parameter from the stored pool configuration
     * 
     * @param parameter the enum value of the parameter to be retrieved
     * @return the pool parameter value
     */
    private String getProxiedPoolParameter(PROXYPOOLPARAMETER parameter) {
        String proxyPoolConfig = getProxiedPoolConfig();
        if (!StringUtils.isEmpty(proxyPoolConfig)) {
            String[] proxyPoolParameters = proxyPoolConfig.split(":");
            // Missing trailing fields give an empty string: for "myPool" alone, SCHEMA and
            // USERNAME are both "".
            if (proxyPoolParameters.length > parameter.ordinal()) {
                return proxyPoolParameters[parameter.ordinal()];
            }
        }
        return "";
    }

    /**
     * Retrieve the pool configuration whether it is already available in the
     * cache or not.
     * 
     * It retrieves the system property value and copies it to the cache.
     * 
     * @return the current database connection pool configuration
     */
    private String getProxiedPoolConfig() {
        String proxiedPool = "";

        if (dbPoolsConfig.containsKey(poolName)) {
            proxiedPool = dbPoolsConfig.get(poolName);
        } else {
            String proxyPoolConfig = getProxiedPoolFromSystemProperty();
            if (!StringUtils.isEmpty(proxyPoolConfig)) {
                dbPoolsConfig.put(poolName, proxyPoolConfig);
                proxiedPool = proxyPoolConfig;
            }
        }
        return proxiedPool;
    }

    /**
     * Read the system property looking for the current pool configuration
     * 
     * @return the pool configuration
     */
    private String getProxiedPoolFromSystemProperty() {
        String proxyConfig = System.getProperty("proxyConfig");
        if (proxyConfig != null) {
            String[] poolConfigs = proxyConfig.split(",");
            for (String poolConfig : poolConfigs) {
                String[] poolSettings = poolConfig.split(":");
                if (poolSettings.length > 0) {
                    String proxyPoolName = poolSettings[0];
                    // Pool names must match exactly, with no trimming: in "a:s:u, b:s:u" the
                    // second entry is " b", which does not match "b".
                    if (proxyPoolName.equals(poolName)) {
                        return poolConfig;
                    }
                }
            }

        }
        return "";
    }

    /**
     * Get the current proxied connection for the CWS user.
     * 
     * A proxied connection is a connection opened in the name of an applicative
     * user.
     * 
     * @return the applicative proxied connection
     * @throws SQLException if a database error occurs
     */
    public Connection getProxyConnection() throws SQLException {
        OracleConnection oracleConnection = null;
        Statement stmt = null;
        String user = null;

        try {
            user = getUser();
            // Fails for connections that do not wrap an OracleConnection; this is caught and
            // rethrown as RuntimeException.
            oracleConnection = conn.unwrap(OracleConnection.class);

            Properties proxyprops = new Properties();
            // A null user throws here; the catch logs and rethrows it wrapped, like any other
            // failure.
            proxyprops.put("PROXY_USER_NAME", user.toUpperCase());

            // Open a proxy session for the current user
            oracleConnection.openProxySession(OracleConnection.PROXYTYPE_USER_NAME, proxyprops);
            stmt = oracleConnection.createStatement();

            // We set the current schema for the connection proxied,
            // it might be redundant when dealing with an applicative user but
            // it is mandatory when CWS user is the applicative one.
            String sqlQuery = "ALTER SESSION SET CURRENT_SCHEMA = \"" + getProxiedPoolParameter(PROXYPOOLPARAMETER.SCHEMA) + "\"";

            stmt.executeUpdate(sqlQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Proxy session failed for pool: {0} and user: {1}", new Object[]{poolName, user});
            throw new RuntimeException(e);
        } finally {
            // Only the statement is closed; the connection stays open for the caller.
            DBUtils.closeQuietly(stmt);
        }
        // Returns the unwrapped OracleConnection, not the connection passed to the constructor.
        return oracleConnection;
    }
}
