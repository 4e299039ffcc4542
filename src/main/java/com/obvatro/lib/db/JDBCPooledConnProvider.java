package com.obvatro.lib.db;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * 
 * As this is an implementation for pooling connections, the pooling is taken
 * care of by the local instance (i.e. one instance per JVM), it is important to
 * have only one instance of this in the JVM
 * 
 * 
 */
public final class JDBCPooledConnProvider implements IConnectionProvider {

	public static final String ORA_CONN_DRIVER = "oracle.jdbc.driver.OracleDriver";
	public static final String MYSQL_CONN_DRIVER = "com.mysql.jdbc.Driver";
	public static final String MS_SQL_CONN_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

	/**
	 * Oracle is the default driver. setSystemJdbcDriver must run before the first connection to
	 * change it.
	 */
	private static String systemJdbcDriver = ORA_CONN_DRIVER;

	private String connectionString = null;
	private PoolingDataSource dataSource = null;
	private static PoolableConnectionFactory poolableConnectionFactory = null;

	/**
	 * getConn implementation, the internal implementation is using the Apache pooling library
	 */
	@Override
	public synchronized Connection getConn() throws SQLException {
		// The pool is built lazily on the first request.
		if (dataSource == null) {
			setupDataSource();
		} else {
			// Once more than 20 connections are checked out, a new pool is built, and later
			// connections come from it.
			if ((poolableConnectionFactory != null && poolableConnectionFactory
					.getPool().getNumActive() > 20)) {
				System.err
						.println("More than 20 active connections found, Resetting Data Source");
				setupDataSource();
			}
		}
		
		return dataSource.getConnection();
	}

	/**
	 * looks up the class and gets ready to create connections
	 */
	@Override
	public void setupDataSource() {
		registerDriverClass();
		// The pool starts without a factory. Constructing the PoolableConnectionFactory attaches
		// it to the pool, so that must happen before any borrow. Connections use the stored
		// connection string, no validation query, not read-only, with auto-commit on.
		ObjectPool connectionPool = new GenericObjectPool(null);
		ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(
				connectionString,
				null);
		poolableConnectionFactory = new PoolableConnectionFactory(
				connectionFactory, connectionPool, null, null, false, true);
		dataSource = new PoolingDataSource(connectionPool);
	}

	/**
	 * Registers the system driver class JDBCPooledConnProvider.setSystemJdbcDriver()
	 * method should be called by the application to set the appropriate driver
	 * class
	 */
	public static void registerDriverClass() {
		try {
			Class.forName(systemJdbcDriver);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Failed to register driver class:"
					+ systemJdbcDriver, e);
		}

	}

	public static void registerDriverClass(String driver) {
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Failed to register driver class:"
					+ driver, e);
		}
	}

	@Override
	public void setConnString(String connString) {
		connectionString = connString;

	}

	@Override
	public String getConnString() {
		return connectionString;
	}

	/**
	 * Reads the static factory, so it reports the most recently built pool. It needs a connection
	 * to have been requested at least once.
	 */
	public String getPoolStatistics() {
		StringBuilder ret = new StringBuilder();
		ret.append("-----");
		ret.append(":NumActive: ")
				.append(poolableConnectionFactory.getPool().getNumActive());
		ret.append(":NumIdle: ")
				.append(poolableConnectionFactory.getPool().getNumIdle());
		ret.append("-----");
		return ret.toString();
	}

	public static void setSystemJdbcDriver(String val) {
		systemJdbcDriver = val;
	}

}
