package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * This class returns a java.util.HashMap[] records.  
 * 
 * 
 */
public class HashMapRecordset {
	/**
	 * Enforced during the counting pass in loadRecords: a larger result throws
	 * IllegalStateException instead of being cut short.
	 */
	private static final int DEFAULT_MAX_ROWS=1000;  //default maximum number of records we can fetch (exceeding which we'll throw error)
	//one map per row, keyed by column name
	private Map[] records = null;
	private String sqlStatement;  //sql to retrieve field names and values
	private Object[] params;
	private int maxRows = DEFAULT_MAX_ROWS;  
	private boolean recordsLoaded = false;  // checks that records are loaded in the array.
	/**
	 * Shared by all instances; maps each raw column name to its camel-case form so a name is
	 * converted only once.
	 */
	private static Map<String,String> javaNamesCache = Collections.synchronizedMap(new HashMap<String,String>());
	private static final String UNDERSCORE = "_";
	private boolean camelCase;
	
	public HashMapRecordset(Connection c, String sql) throws Exception{
		this.sqlStatement = sql;
		loadRecords(c);
	}

	public HashMapRecordset(Connection c, String sql, boolean camelCase) throws Exception{
		this.sqlStatement = sql;
		this.camelCase = camelCase;
		loadRecords(c);
	}
	
	/**
	 * Loads nothing; set the SQL before calling getMap or rowCount, which then load through a
	 * pooled connection.
	 */
	public HashMapRecordset(){
		
	}
	/**
	 * Does not query yet; records load on the first getMap or rowCount call, using a connection
	 * from ConnectionPool.
	 */
	public HashMapRecordset(String sql) throws Exception{
		this.sqlStatement = sql;
	}	

	public HashMapRecordset(Connection c, String sql, Object[] params) throws Exception{
		this.sqlStatement = sql;
		this.params = params;
		loadRecords(c);
	}

	
	public HashMapRecordset(Connection c, String sql, int maxRows, Object[] params) throws Exception{
		this.sqlStatement = sql;
		this.maxRows = maxRows;
		this.params = params;
		loadRecords(c);		
	}
	
	public HashMapRecordset(Connection c, String sql, int maxRows) throws Exception{
		this.sqlStatement = sql;
		this.maxRows = maxRows;
		loadRecords(c);
	}
	
	/**
	 * Retrieve the hashmaprecordset by executing the query passed into the method
	 * @param c
	 * @param sQL
	 * @param maxRows
	 * @return
	 */
	public static HashMapRecordset getHashMapRecordset(Connection c, String sQL, int maxRows) throws Exception {
		
		return new HashMapRecordset(c, sQL, maxRows);
	}
	
    public static HashMapRecordset getHashMapRecordset(Connection c, String sQL) throws Exception {

        return new HashMapRecordset(c, sQL);
    }

    public static HashMapRecordset getHashMapRecordset(String sQL, Object[] params) throws Exception {
    	
    	return HashMapRecordset.getHashMapRecordset(sQL,DEFAULT_MAX_ROWS, params);
    }

	public static HashMapRecordset getHashMapRecordset(String sQL, int numrows) throws Exception {
		
		return HashMapRecordset.getHashMapRecordset(sQL,numrows, null);
	}
	
	public static HashMapRecordset getHashMapRecordset(String sQL) throws Exception {
		
		return HashMapRecordset.getHashMapRecordset(sQL,DEFAULT_MAX_ROWS, null);
	}
	
	/**
	 * The pooled connection is used only for loading and is closed in finally, even when the query
	 * fails. All rows are held in memory, so the result stays usable after the connection is
	 * returned.
	 */
	public static HashMapRecordset getHashMapRecordset(String sQL, int maxRows, Object[] params) throws Exception {
		
		Connection c = null;
		
		HashMapRecordset hr = null;
		
		try{
			
			c = ConnectionPool.getConn();

			hr = new HashMapRecordset(c, sQL, maxRows, params);
		
		}finally{
			DBUtils.closeQuietly(c);
		}
		
	
		
		return hr;		
	}	
	
	
	
	/**
	 * Causes a reload of records, because you may have changed contents of the parameters where the result
	 * set should be different.
	 * @param c
	 * @throws Exception
	 */
	public void reload(Connection c) throws Exception{
		// Clearing the flag is required, otherwise loadRecords returns at once and keeps the old
		// rows; a query that returns none leaves records cleared.
		this.recordsLoaded = false;
		this.records = null;
		loadRecords(c);
	}

	public Object[] getParams() {
		return params;
	}

	/**
	 * use this to check if values have been loaded in the records HashMap Array
	 * @return true if loaded else false
	 */
    public boolean isRecordsLoaded() {
		return recordsLoaded;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}
	
	public int getMaxRows() {
		return maxRows;
	}
	
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}
	

	public Map[] getMap() { 
		if (records==null){
			loadRecords();
		}
		return records;
	}

	public int rowCount(){
		
		// A query that returned no rows leaves the flag false, so each call here queries again.
		if (!this.recordsLoaded){
			loadRecords();
		}
			
		if (records==null){
			return 0;
		}else{
			return records.length;
		}
		
		
	}
	
	/**
	 * Get value of field at record index iRecIndex (1-based).  Null is returned if no records are loaded;
	 * an IllegalArgumentException is thrown for an index out of range or a field that does not exist.
	 * @param iRecIndex - 1-based record index in resultset
	 * @param key - name of field in resultset
	 * @return Value of field object with name "key" on record iRecIndex
	 */
	public Object getValue(int iRecIndex, Object key){
		
	//check the index first
		
		if ( records==null ){
			return null;
		}
		
		// Both range checks run before the subtraction below, so index 0 or records.length + 1
		// never reaches the array.
		if (iRecIndex > records.length) {
			throw new IllegalArgumentException ("Number of records" + records.length + ".  You asked for Record Index:" + iRecIndex );
		}
		
		if (iRecIndex < 1){
			throw new IllegalArgumentException("You asked for Record Index less than 1");
		}

		//get the record
		Map hash = records[iRecIndex-1];  //subtract one because the array is zero-based
		
		if (!hash.containsKey(key)){
			throw new IllegalArgumentException("You asked for Field " + key + " which does not exist");
		}
		
		return hash.get(key);
		
	}

	/**
	 * Checked exceptions are wrapped in RuntimeException so getMap and rowCount need no throws
	 * clause; the connection is always returned in finally.
	 */
	private void loadRecords(){
		Connection c = null;
		try{
			c = ConnectionPool.getConn();
			loadRecords(c);	
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			DBUtils.closeQuietly(c);
		}
	}

	/**
	 * Load the records into the map object. Loads the records only if not already loaded. 
	 * Else just returns.
	 *
	 * @throws Exception
	 */
	private void loadRecords(Connection c) throws Exception{

		if (recordsLoaded) {
			return;
		}
		ResultSet r = null;
		PreparedStatement s  = null;
		
				try{
					
					// A scrollable type is needed because the rows are counted first and r.first()
					// then moves back to the start.
					s = c.prepareStatement(sqlStatement,ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
					
					if (params!=null) {
						DBUtils.fillStatement(s, params);
					}
					r = s.executeQuery(); 
					ResultSetMetaData rmd = r.getMetaData();
					int cCount = rmd.getColumnCount(); //number of fields
					 
					// This first pass only counts rows, to size the array exactly and enforce
					// maxRows before any map is built.
					int recCount = 0;
					
					//do one loop through the resultset to find how many records there are
	
					while (r.next()){
						
						recCount++;
						if (recCount > maxRows) {
							throw new IllegalStateException("Number of records returned exceeds max of " + maxRows +  ". Increase the value by passing maxRows in constructor");
						}
						
					}
					// With no rows, records stays null and recordsLoaded stays false.
					if (recCount==0) {
						return;
					}
					this.records = new HashMap[recCount]; //allocate array
					recCount = 0;	//reset record count
					r.first(); //goto first record
					
					// do-while because first() already sits on row one; a while (r.next()) loop
					// would skip it.
					do{
						HashMap h = new HashMap(cCount);
						for (int j=0; j<cCount; j++){
							// JDBC columns are 1-based, hence j+1. If two columns share a name,
							// the row map keeps the last value.
							String columnName = isCamelCase() ? getJavaName(rmd.getColumnName(j+1)) : rmd.getColumnName(j+1);
							h.put(columnName, r.getObject(j+1));
						}
						this.records[recCount] = h;  //store the row map in the array
						recCount++;
					} while (r.next());
		
					this.recordsLoaded = true;
		
				}finally{
					
					if (s != null) s.close();
					if (r != null) r.close();
					
				}
		
				

	}

	/** deletes all underscores and transforms underscored String into camel case
	 * @param sqlName
	 * @return String camelName
	 */
	private static String getJavaName(String sqlName){
		 
		// Blank names are rejected. Examples: ORDER_ID becomes orderId; a mixed-case name like
		// order_Date keeps its inner case and becomes orderDate.
		if ( !javaNamesCache.containsKey(sqlName) ) {
			if ( StringUtils.isBlank(sqlName) ) {
				throw new IllegalArgumentException("Empty \"name\" parameter passed to getJavaName() method");
			}
			
			StringBuilder javaName = new StringBuilder();
			 
			String[] words;
			 
			//if String is TO UPPER CASE and only UPPER CASE if String is not yet in camel case
			if ( sqlName.toUpperCase().equals(sqlName) ){
				words = sqlName.toLowerCase().split(UNDERSCORE); //splitting string if it contains any underscore
			} else {
				words = sqlName.split(UNDERSCORE); //splitting string if it contains any underscore
			}
			
			for(String word:words){
				// A leading or doubled underscore leaves an empty word.
				if (word.length() == 0) {
					continue;
				}
				char first = Character.toUpperCase(word.charAt(0)); //upper case first letter
			    javaName.append(first).append(word.substring(1));//appending other part of the word
			} 
			
			//uncapitalizing first character in String
			String camelName = javaName.toString().substring(0,1).toLowerCase() + javaName.toString().substring(1);
			 
			javaNamesCache.put(sqlName, camelName);
		}
		
		return javaNamesCache.get(sqlName);
	}
	
	public void setCamelCase(boolean value) {
		camelCase=value;
	}
	
	public boolean isCamelCase() {
		return camelCase;
	}

	public String getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}
	
}
