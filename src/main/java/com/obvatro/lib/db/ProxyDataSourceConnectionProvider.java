/*
 * Hands out connections from the parent data source provider. When ProxyConnection reports the
 * configured connection string as proxied, it returns the proxy connection instead; otherwise the
 * plain connection is returned unchanged.
 */
package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.ProxyConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProxyDataSourceConnectionProvider extends DataSourceConnectionProvider {

  private String connString = null;

  private static final Logger logger = Logger.getLogger(ProxyDataSourceConnectionProvider.class.getName());

  @Override
  public Connection getConn() throws SQLException {
    Connection conn = super.getConn();
    ProxyConnection pc = new ProxyConnection(conn, this.getConnString());
    if (pc.isProxied()) {
      try {
        return pc.getProxyConnection();
      } catch (Exception e) {
        // The base connection is closed before rethrowing, so the failed proxy attempt does not
        // keep it open; the cause stays attached to the SQLException.
        DBUtils.closeQuietly(conn);
        logger.log(Level.SEVERE, "Proxy connection failed: {0}", new Object[] { e.getMessage() });
        throw new SQLException("Proxy connection failed: " + e.getMessage(), e);
      }
    }
    return conn;
  }

  @Override
  public void setConnString(String connString) {
    this.connString = connString;

  }
  
  @Override
  public String getConnString(){
  	return this.connString;
  }

}
