/*
 * Stores java.util.logging records as rows in a database table, one insert per accepted record.
 * Connections come from a data source that is built lazily from the connection string: a JDBC URL
 * gives a pooled BasicDataSource, and a JNDI name is looked up. publish counts the table's rows
 * before each insert and drops the record once maxRowsLimit is reached, so setMaxRowsLimit must be
 * given a positive value first. Errors in publish and clear go to standard error and discard the
 * data source, and the next call rebuilds it. DBLogConfig formats the DDL constants here with the
 * table name.
 */
package com.obvatro.lib.log;

import com.obvatro.lib.DBUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * A Java Logging Handler that stores log records in a database.
 *
 */
public class DbLogHandler extends Handler {
	private static final String JDBC_SLASH = "jdbc/";
	private static final String JNDI = "jndi:";
	private static final String JDBC = "jdbc:";

	/**
	 * The ? is a number of days, so binding 100 deletes rows whose TIME_ENTERED is more than 100
	 * days before sysdate.
	 */
	static final String DEL_OLD_ROWS = "delete from {0} where time_entered < sysdate- ? ";
	static final String CREATE_SEQUENCE = "create sequence {0}_seq";
	/**
	 * The trigger fills {0}_ID from {0}_seq only when the insert leaves it null, which LOG_SQL
	 * always does because it names no ID column. The sequence therefore has to exist before rows
	 * arrive.
	 */
	static final String CREATE_TRIGGER = "CREATE OR REPLACE TRIGGER {0}_INSERT BEFORE INSERT ON {0} FOR EACH ROW\n"
		+ "BEGIN\n"
		+ "  if :NEW.{0}_id is null then\n"
		+"    SELECT {0}_seq.NEXTVAL INTO :NEW.{0}_id FROM DUAL;\n"
		+"  end if;\n"
		+ "END;";
    /**
     * The column widths line up with the truncation limits below: 64 against MAX_NAME_LENGTH, 32
     * against MAX_METHOD_NAME_LENGTH, 4000 against MAX_LENGTH. LOG_SQL also writes a HOSTNAME
     * column that this DDL lacks; DBLogConfig adds it with an alter table.
     */
    static final String CREATE_TABLE = "create table {0} ("+
    "  {0}_ID     NUMBER(10) not null,\n" +
    "  SEQUENCE      NUMBER(10) not null,\n" +
    "  LOGGER        VARCHAR2(64) not null,\n" +
    "  MESSAGE       VARCHAR2(4000) not null,\n" +
    "  SOURCE_CLASS  VARCHAR2(64),\n" +
    "  SOURCE_METHOD VARCHAR2(32),\n" +
    "  THREAD_ID     NUMBER(10) not null,\n" +
    "  TIME_ENTERED  TIMESTAMP(6) not null,\n" +
    "  LOG_LEVEL     NUMBER(10) not null,"+
    "  constraint PK_{0} primary key ({0}_ID))";


	/**
	 * Null before first use and after closeDatasource. Only the synchronized getConnection and
	 * closeDatasource touch it.
	 */
	private DataSource dataSource;
	/**
	 * 0 means unset. publish then fails Validate with an IllegalArgumentException, which is thrown
	 * outside its try block.
	 */
	private int maxRowsLimit = 0;
	private static final String NEW_LINE = "\n";
	private static final int MAX_NAME_LENGTH = 63;
	private static final int MAX_METHOD_NAME_LENGTH = 31;
	private static final int MAX_LENGTH = 4000;
	/**
	 * Fills a record's parameters into its message.
	 */
	private static final Formatter MESSAGE_FORMATTER = new SimpleFormatter();

	private static final String LOG_SQL =
	"insert into {0} (LOG_LEVEL,logger,message,sequence,SOURCE_CLASS,SOURCE_METHOD,THREAD_ID,TIME_ENTERED,hostname) " +
	"values(?,?,?,?,?,?,?,?,?)";

    private static final String CLEAR_LOG =
    "truncate table {0}";

    private static final String GET_COUNT_SQL =
    "select count(*) from {0} ";

	private String connectionString = "";
	private String tableName  = "db_monitor_log";
	/**
	 * Resolved once when the class loads. An empty name or a lookup failure fails class
	 * initialization, so no handler can be created. DBLogConfig compares it with onlyForHosts.
	 */
	static final String HOSTNAME;

	static{
		try {
			HOSTNAME = InetAddress.getLocalHost().getHostName();
			if (StringUtils.isEmpty(HOSTNAME)){
				System.err.println("DBLOG: Could not get hostname");
				throw new RuntimeException("DBLOG: Could not get hostname");
			}
		} catch (UnknownHostException e) {
			System.err.println("DBLOG: Could not get hostname: --" + e.getMessage());
			throw new RuntimeException(e);
		}
	}


	/**
	 * Null becomes "" and longer strings are cut, e.g. truncate("abcdef", 4) gives "abcd" and
	 * truncate(null, 31) gives "".
	 */
	public static String truncate(String str, int length){
		if (str == null){
			return "";
		}
		if (str.length() < length){
			return str;
		}
		return str.substring(0,length);
	}


	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)){
			return;
		}

		Validate.isTrue(this.maxRowsLimit > 0, "Max Rows limit must be set to an integer > 0");

		PreparedStatement prepInsert = null;
		Connection conn = null;
		try {
			conn = getConnection();

			// One count query runs before every insert, on the same connection.
			int rows = DBUtils.getIntValue(conn, MessageFormat.format(GET_COUNT_SQL, this.tableName));

			// Once the limit is reached, every further record is dropped with a message. Rows go
			// away only through clear or DEL_OLD_ROWS during configuration.
			if (rows >= this.maxRowsLimit){
				System.err.println("DBLOG: maxRows "+this.maxRowsLimit+" have been reached");
				return;
			}
			String sql = MessageFormat.format(LOG_SQL, this.tableName );

			// parameter indexes follow the column order of LOG_SQL; the message (3) is set last
			prepInsert = conn.prepareStatement(sql);
			prepInsert.setInt(1, record.getLevel().intValue());
			prepInsert.setString(2, truncate(record.getLoggerName(), MAX_NAME_LENGTH));

			prepInsert.setLong(4, record.getSequenceNumber());
			prepInsert.setString(5, truncate(record.getSourceClassName(), MAX_NAME_LENGTH));
			prepInsert.setString(6, truncate(record.getSourceMethodName(), MAX_METHOD_NAME_LENGTH));
			prepInsert.setInt(7, record.getThreadID());
			// Records the time of writing, not record.getMillis().
			prepInsert.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			prepInsert.setString(9, HOSTNAME);

			StringBuilder msg = new StringBuilder();
			if (record.getThrown() != null) {
				msg.append(MESSAGE_FORMATTER.formatMessage(record)).append(NEW_LINE)
					.append(ExceptionUtils.getStackTrace(record.getThrown()));
			}else{
				msg.append(MESSAGE_FORMATTER.formatMessage(record));
			}
			String sMsg;
			// Keeps the first 4000 characters, so a 4500-character message plus stack trace loses
			// the tail of the trace.
			if (msg.length() > MAX_LENGTH){
				sMsg = msg.substring(0,MAX_LENGTH);
			}else{
				sMsg = msg.toString();
			}
			prepInsert.setString(3, sMsg);

			prepInsert.executeUpdate();

		} catch (Exception e) {
			// Closing dataSource makes the next getConnection rebuild it from connectionString.
			// Errors are printed, not thrown.
			closeDatasource();
			System.err.println("DBLOG: error saving log:" + e.getMessage()+"\n"+ExceptionUtils.getStackTrace(e));
		} finally{
			// The statement and the connection are closed in separate try blocks, so a failure
			// closing the first still lets the second close. For a BasicDataSource, closing the
			// connection returns it to the pool.
			if (prepInsert != null){
                try {
					prepInsert.close();
				} catch (SQLException e) {
					System.err.println("DBLOG: error closing statement:"+ e.getMessage());
				}
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                	System.err.println("DBLOG: error closing db connection:" + e.getMessage());
                }
            }
		}
	}



	/**
	 * Synchronized with closeDatasource, so a rebuild and a close never interleave on dataSource.
	 * With the default empty connectionString, createDatasource fails Validate.
	 */
	synchronized Connection getConnection()throws Exception{
		if (this.dataSource == null){
			createDatasource(connectionString);
		}

		Validate.notNull(dataSource, "DBLOG: Datasource cannot be null");

		// The caller owns the returned connection and must close it.
		return this.dataSource.getConnection();
	}


	/**
	 * Closes a pool built from a JDBC url; publish and clear close their own connections. A later
	 * record builds the data source again.
	 */
	@Override
	public void close(){
		closeDatasource();
	}

	/**
	 * A data source looked up through JNDI belongs to the container and is only let go.
	 */
	private synchronized void closeDatasource() {
		if (this.dataSource instanceof BasicDataSource) {
			try {
				((BasicDataSource) this.dataSource).close();
			} catch (SQLException e) {
				System.err.println("DBLOG: error closing data source:" + e.getMessage());
			}
		}
		// Cleared for either kind of source, so getConnection rebuilds from connectionString next
		// time.
		this.dataSource = null;
	}

	public int getMaxRowsLimit() {
		return maxRowsLimit;
	}

	public void setMaxRowsLimit(int maxRowsLimit) {
		this.maxRowsLimit = maxRowsLimit;
	}


	/**
	 * Truncating removes every row, which lets publish write again after maxRowsLimit was reached.
	 * Errors are printed and the data source is dropped, as in publish.
	 */
	public void clear(){
		Connection conn = null;
        PreparedStatement prepClear = null;
        try{
        	conn = getConnection();
            String sql =
              MessageFormat.format(CLEAR_LOG, this.tableName );
            // prepareCall returns a CallableStatement, which is a PreparedStatement, so
            // executeUpdate runs the truncate.
            prepClear = conn.prepareCall(sql);
            prepClear.executeUpdate();
        } catch (Exception e) {
        	closeDatasource();
          System.err.println("DBLOG: error clearing db log table:" + e.getMessage());
        } finally{
            if (prepClear != null) {
                try {
					prepClear.close();
				} catch (SQLException e) {
					System.err.println("DBLOG: error closing statement:"+ e.getMessage());
				}
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                	System.err.println("DBLOG: error closing connection to db:" + e.getMessage());
                }
            }
        }
	}

	/**
	 * Nothing is buffered, because each publish executes its insert on its own connection right
	 * away.
	 */
	@Override
	public void flush() {
	}

	@Deprecated
	final void setLogConnectionJndiName(String connString) {
	    setConnectionString(connString);
	}

	/**
	 * createDatasource runs first, so a rejected string throws before connectionString changes.
	 */
	final void setConnectionString(String connString) {
		createDatasource(connString);
	    this.connectionString = connString;
	}

	/**
	 * Creates the data source from a JDBC url or looks it up by its JNDI name.
	 * @param connString
	 * @throws RuntimeException
	 */
	private void createDatasource(String connString)
			throws RuntimeException {

		Validate.notEmpty(connString, "DBLOG: connString cannot be empty");

		// "jdbc:..." builds a pool on that URL. "jndi:..." or "jdbc/LogDS" is passed to the lookup
		// unchanged as the name.
		if (connString.startsWith(JDBC)){
			this.dataSource = new BasicDataSource();
	         ((BasicDataSource)this.dataSource).setUrl(connString);
		}	else if (connString.startsWith(JNDI) ||
				connString.startsWith(JDBC_SLASH)){
			try {
				InitialContext ctx = new InitialContext();
				this.dataSource = (DataSource) ctx.lookup(connString);
			} catch (NamingException ex) {
				throw new RuntimeException(ex);
			}
		}else{
			// Any other form, e.g. "java:comp/env/x", is rejected.
			throw new IllegalArgumentException("DBLOG: setConnectionString: \""+ connString +
					"\" connString must start with "+
					"\""+JDBC_SLASH+"\" or "+
					"\""+JDBC+"\" or "+
					"\""+JNDI+"\"");
		}
	}

	/**
	 * Returns the stored string whether it is a URL or a JNDI name.
	 */
	final String getLogConnectionJndiName() {
	    return this.connectionString;
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		// Compares numeric levels, e.g. a handler at INFO (800) rejects a FINE (500) record.
		if (record.getLevel().intValue() < getLevel().intValue()){
			return false;
		}
		if (getFilter() != null && !getFilter().isLoggable(record)){
			return false;
		}
		return true;
	}

	/**
	 * Used unchecked in every formatted statement, and read on the next publish or clear.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
