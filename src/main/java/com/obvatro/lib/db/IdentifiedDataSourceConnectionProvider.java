package com.obvatro.lib.db;

import com.obvatro.lib.ApplicationService;
import com.obvatro.lib.DBUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * creates a connection that carries the user name of the current
 * authenticated user and the remote host name or ip of the current
 * application service
 * 
 */
public class IdentifiedDataSourceConnectionProvider extends
		DataSourceConnectionProvider {

	@Deprecated
	public static final String CLIENTIP = "CLIENTIP";

	private static final String SQL_SESSION_SET_IDENTIFIER = "{call dbms_session.set_identifier(?)}";

	private static final String SQL_SET_CLIENT_INFO = "{call dbms_application_info.set_client_info(?)}";

	/**
	 * returns the connection of the super class with the session identifier
	 * and the client info set
	 * 
	 * @return the identified connection
	 * @throws SQLException 
	 */
	@Override
	public Connection getConn() throws SQLException {
		// Both session calls below run on the connection the superclass hands out, so that
		// connection carries this user and host.
		Connection ret = super.getConn();
		CallableStatement callablStmt = null;
		try {
			// get the current application service instance set the username of
			// this connection
			String currentUsername = ApplicationService.getCurrentUsername();
			// Without a current user the identifier call is skipped, and the connection keeps
			// whatever identifier it already had.
			if (currentUsername != null) {
				callablStmt = ret.prepareCall(SQL_SESSION_SET_IDENTIFIER);
				callablStmt.setString(1, currentUsername);
				callablStmt.execute();
				callablStmt.close();
			}
			// Cleared after each successful close so the finally block never closes the same
			// statement twice. It only closes a statement left open by a failed call.
			callablStmt = null;
			// get the remote client from the current application service
			// instance add the ip data to the current oracle connection
			if (ApplicationService.Current() != null) {
				String clientIp = ApplicationService.Current()
						.getUserHostNameOrIp();
				if (clientIp != null) {
					callablStmt = ret.prepareCall(SQL_SET_CLIENT_INFO);
					callablStmt.setString(1, clientIp);
					callablStmt.execute();
					callablStmt.close();
				}
			}
		} catch (SQLException e) {
			// The connection goes back to its pool, not to the caller.
			DBUtils.closeQuietly(ret);
			throw e;
		} finally {
			if (callablStmt != null) {
				callablStmt.close();
			}

		}
		return ret;
	}

}
