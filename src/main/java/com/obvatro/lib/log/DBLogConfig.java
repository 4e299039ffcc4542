package com.obvatro.lib.log;

import com.obvatro.lib.DBUtils;

import java.sql.Connection;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

/**
 * Attaches a DbLogHandler to a package logger. On first use it also creates the log table, its
 * sequence and its insert trigger.
 */
public class DBLogConfig {

	/**
	 * The shorter overloads use this row cap of 1,000,000 and keep 100 days of rows.
	 */
	static final int DEFAULT_MAX_ROWS = 1000000;
	/**
	 * user_tables lists only tables owned by the connecting schema, so a table in another schema
	 * counts as missing.
	 */
	static final String TABLE_EXISTS_SQL = "select count(*) from user_tables c " +
			"where upper(c.TABLE_NAME) = upper(?) ";
	static final String FIELD_EXISTS_SQL = "select count(*) from user_tab_columns c " +
			"where upper(c.TABLE_NAME) = upper(?) and c.COLUMN_NAME = upper(?)";

	private static DBLogConfig logConfigImpl;

	private DBLogConfig() { }

	/**
	 * Created on the first call and reused after that.
	 */
	public static DBLogConfig current(){
		if (logConfigImpl == null){
			logConfigImpl = new DBLogConfig();
		}
		return logConfigImpl;
	}


	public void configureDBLogger(String spackage, String connString) {
		configureDBLogger(spackage,connString, "db_monitor_log");
	}


	public void configureDBLogger(String spackage, String connString, String tableName) {
		configureDBLogger(spackage, connString, tableName, DEFAULT_MAX_ROWS, 100);
	}

	/**
	 * Create and configure and push to the stack of loggers handlers the custom class {@link DbLogHandler}
	 * @param spackage is the package to configure for a particular custom logging handler
	 * @param connString the jndi name or uri (jdbc.*) of the database were the log should be saved
	 * @param tableName the name of the table where the log should be saved
	 * @param maxRowsLimit the maximum number of records in the log table before logging stops
	 * @param deleteDaysOlder: delete records older than this many days
	 * @param onlyForHosts the handler is configured just on the hosts specified (@see {@link DbLogHandler#HOSTNAME})
	 */
	public void configureDBLogger(String spackage, String connString, String tableName, int maxRowsLimit,
			int deleteDaysOlder, String ...  onlyForHosts) {

		// Checked before any database work. A value of 0 would turn DEL_OLD_ROWS into
		// "time_entered < sysdate - 0", which deletes every existing row.
		Validate.isTrue(deleteDaysOlder > 0, "deleteDaysOlder parameter must be greater than zero");

		Logger logger = Logger.getLogger(spackage);
		DbLogHandler h = null;
		Connection c = null;
		try {
			h = new DbLogHandler();

			// This builds the data source immediately, so a bad connString fails here and goes to
			// the catch block.
			h.setConnectionString(connString);

			c = h.getConnection();

			boolean exists  = DBUtils.getIntValue(c, TABLE_EXISTS_SQL, tableName) > 0;

			// The table must exist before the trigger, which is defined on {0} and reads {0}_seq.
			// The trigger fills {0}_ID because LOG_SQL never supplies it.
			if (!exists){
				DBUtils.executeSQL(c, MessageFormat.format(DbLogHandler.CREATE_TABLE , new Object[]{tableName}));
				DBUtils.executeSQL(c, MessageFormat.format (DbLogHandler.CREATE_SEQUENCE, new Object[]{tableName}));
				Statement stmt = null;
				try {
					stmt = c.createStatement();
					stmt.execute( MessageFormat.format(DbLogHandler.CREATE_TRIGGER, new Object[]{tableName}));
				} finally {
					DBUtils.closeQuietly(stmt);
				}
			}else{
				// Old rows are pruned only when the table already existed.
				DBUtils.executeSQL(c,
						MessageFormat.format(DbLogHandler.DEL_OLD_ROWS, new Object[]{tableName}),
						deleteDaysOlder);
			}

			// Runs on both branches. CREATE_TABLE has no HOSTNAME column but LOG_SQL inserts one,
			// so both new and older tables get the column here.
			addField(c, tableName, "HOSTNAME", "varchar2(200)");

			h.setTableName(tableName);
			h.setMaxRowsLimit(maxRowsLimit);

			// A null or empty host list means every host. For example, with {"a","b"} on host "c"
			// the handler is not attached, even though the table setup above has already run.
			if (onlyForHosts != null && onlyForHosts.length > 0 &&
							ArrayUtils.indexOf(onlyForHosts, DbLogHandler.HOSTNAME) == -1){
				System.err.println("DBLOG: Database Logger NOT configured for host:\""+DbLogHandler.HOSTNAME +"\"");
				logger.removeHandler(h);
			}else{
				logger.addHandler(h);
				System.err.println("DBLOG: Database Logger configured for package:\"" + spackage +"\"");
			}
		}
		catch (Exception nmex) {
		  // h is null if the DbLogHandler constructor failed. The error is rethrown unchecked with
		  // the original exception as its cause.
		  System.err.println("DBLOG: Error adding EcrisDbLogHandler to logger " + nmex.getMessage());
		  logger.removeHandler(h);
		  throw new RuntimeException("Error configuring DBLOG:" + nmex.getMessage(), nmex);
		}finally{
			// The setup connection is always closed. The handler opens its own connection for each
			// record.
			DBUtils.closeQuietly(c);
		}
	}

	private static final String ALTER_TABLE_ADD_COLUMN = "alter table {0} add {1} {2}";

	/**
	 * Adds the column only when FIELD_EXISTS_SQL counts zero. Table, column and type are formatted
	 * into the SQL text, not bound as parameters.
	 */
	private void addField(Connection c, String table, String field, String datatype)
	throws Exception {

		if (DBUtils.getIntValue(c, FIELD_EXISTS_SQL, table, field) == 0){
			DBUtils.executeSQL(c, MessageFormat.format(ALTER_TABLE_ADD_COLUMN, new Object[]{table,field,datatype}));
		}
	}
}
