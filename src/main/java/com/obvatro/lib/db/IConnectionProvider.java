/*
 * Contract for supplying JDBC connections, with a settable connection string and a separate setup
 * method.
 */
package com.obvatro.lib.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionProvider {
	
	public Connection getConn() throws SQLException;
	
	public void setupDataSource();

	public void setConnString(String connString);

	public String getConnString();
	
}
