/*
 * Maps the rows of a parameterized SQL query to beans of a given class using the commons-dbutils
 * BeanProcessor. Set the query and its parameters first with setLoadSql and setSqlParameters. Each
 * load then takes its own connection from ConnectionPool and closes it together with the result
 * set.
 */
package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.BeanProcessor;

/**
 * generates a population of java beans from a result set using the sql statement and sqlParameters passed
 *
 */
public class ObjectRecordsetLoader {
	
	private Object[] sqlParameters;
	private String loadSql;

	public Object[] getSqlParameters() {
		return sqlParameters;
	}
	public void setSqlParameters(Object[] oos) {
		sqlParameters = oos;
	}
	public String getLoadSql() {
		return loadSql;
	}
	public void setLoadSql(String str) {
		loadSql = str;
	}   

	/**
	 * Builds one bean per row, in result order; a query with no rows yields an empty list, not
	 * null.
	 */
	public List loadBeans(Class claz) {
		List list = new ArrayList();
		
		BeanProcessor bp = new BeanProcessor();
		ResultSet r = null;
		Connection c = null;
		try {
			c = ConnectionPool.getConn();
			r = DBUtils.getResultSet(c, loadSql, sqlParameters);
			while(r.next()) {
				Object ret = bp.toBean(r, claz);
				list.add(ret);
			}		
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			DBUtils.closeQuietly(c,r);
		}
		return list;
	}
	
	public Object loadBean(Class claz){
		BeanProcessor bp = new BeanProcessor();
		Object ret = null;
		ResultSet r = null;
		Connection c = null;
		try {
			c = ConnectionPool.getConn();
			r = DBUtils.getResultSet(c, loadSql, sqlParameters);
			// Only the first row is mapped and any further rows are ignored; with no rows the
			// method returns null.
			if (r.next()){
				ret = bp.toBean(r, claz);
			}		
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			DBUtils.closeQuietly(c,r);
		}
		return ret;
	}

}
