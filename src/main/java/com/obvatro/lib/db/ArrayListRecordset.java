/*
 * Runs one SQL query, optionally with bind parameters, and copies every row into a list of String
 * arrays with one element per column in select order. The constructors load immediately. The
 * static helpers return just the row list: with a supplied connection they leave it open, and
 * otherwise they borrow one from the current pool and close it afterwards.
 */
package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

//για η υλοποηση της κλασηξ οταν τα αποτελεσματα εχουν τα πεδια σε array απ strings

public class ArrayListRecordset {
	private Object[] params;
	/**
	 * Holds String[] rows and is replaced entirely on each load.
	 */
	private ArrayList records=new ArrayList();

	private final String sql;
    public ArrayListRecordset(Connection c,String sql) throws Exception{
    	this.sql=sql;
    	loadRecords(c);
    }
    public ArrayListRecordset(Connection c,String sql, Object[] params) throws Exception{
    	this.sql=sql;
        this.params=params;
    	loadRecords(c);
    }

    public static ArrayList getArrayListRecordset(Connection c,String sql, Object[] params)throws Exception{
    	ArrayListRecordset hr= new ArrayListRecordset(c,sql,params);
      // Only the rows are returned, and the wrapper instance is discarded.
      return hr.records;
    }

    public static ArrayList getArrayListRecordset(Connection c,String sql)throws Exception{
    	ArrayListRecordset hr= new ArrayListRecordset(c,sql);
      return hr.records;
    }

    public static ArrayList getArrayListRecordset(String sql)throws Exception{
    	Connection c=null;
      try{
      // Uses the calling thread's current pool, not a named one.
      c=ConnectionPool.getConn();
    	ArrayListRecordset hr= new ArrayListRecordset(c,sql);
      return hr.records;
      }finally{
      	DBUtils.closeQuietly(c);
      }
    }

    public static ArrayList getArrayListRecordset(String sql,Object[] params)throws Exception{
    	Connection c=null;
      try{
      c=ConnectionPool.getConn();
    	ArrayListRecordset hr= new ArrayListRecordset(c,sql,params);
      return hr.records;
      }finally{
      	DBUtils.closeQuietly(c);
      }
    }


    /**
     * Re-runs the same SQL and parameters on the given connection, replacing the previous rows.
     */
    public void reload(Connection c) throws Exception{
     loadRecords(c);
    }
    private void loadRecords(Connection c) throws Exception{
    // Cleared first, so a failed query leaves null rather than the old rows.
    records=null;
    	ResultSet r=null;
    	int idx=0;
    	try{
    		r=DBUtils.getResultSet(c,sql,params);
    		ResultSetMetaData rmd = r.getMetaData();
			int c_count=rmd.getColumnCount();
			records=new ArrayList();
  			while(r.next()){
 				String[] rowValues=new String[rmd.getColumnCount()];
 					for (int j=0;j<c_count;j++) {
 						// JDBC columns are 1-based, so slot j reads column j+1. Every value is
 						// read as a string, and SQL nulls stay null.
 						rowValues[j]=r.getString(j+1);
 					}
				records.add(idx,rowValues);
            idx++;
 			}
		}
		finally{
			// The result set is closed even on failure, while the connection stays with the
			// caller.
			DBUtils.closeRset(r);
		}
    }



}
