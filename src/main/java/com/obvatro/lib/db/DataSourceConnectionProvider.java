/*
 * Hands out JDBC connections from a DataSource found through JNDI under the name in connString.
 * The lookup happens on the first getConn unless setDataSource has supplied one, and the result is
 * then reused for every call.
 */
package com.obvatro.lib.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public  class DataSourceConnectionProvider implements IConnectionProvider{
     private static final Logger LOGGER = Logger.getLogger(DataSourceConnectionProvider.class.getName());
     private String connString = null;
     protected DataSource dataSource = null;	

    @Override
    public Connection getConn() throws SQLException {
        // Lazy lookup; if setConnString has not been called, the lookup name is null.
        if(dataSource==null){
            setupDataSource();
        }
        return dataSource.getConnection();
    }
    
    @Override
    public void setupDataSource(){
        try{
            InitialContext ctx = new InitialContext();            
            dataSource=(DataSource)ctx.lookup(getConnString()); 
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Error in setupDataSource", e);
            // The cause is logged here, but only its message travels in the thrown exception.
            throw new RuntimeException("Error Setting datasource:"+e.getMessage());
        }
    }

    @Override
    public void setConnString(String connString) {
        this.connString = connString;
    }

    @Override
    public String getConnString() {
        return connString;
    }
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	public DataSource getDataSource() {
		return dataSource;
	}
}
