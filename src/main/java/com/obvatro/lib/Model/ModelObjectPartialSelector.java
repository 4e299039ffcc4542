/*
 * Builds and runs a SELECT that returns only chosen columns of one model class's table, as a list
 * of row maps instead of model objects. The fluent setters fill in the class, the fields, a where
 * clause, bind parameters and paging. retrieveModelObjectSubset then calls buildSQLStatement and
 * runs the SQL on a pooled connection. Column lists come from ModelObject.classColumnList and are
 * cached per class in a static map shared by all instances. Paging wraps the query around Oracle's
 * rownum.
 */
package com.obvatro.lib.Model;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.Model.annotations.MOColumn;
import com.obvatro.lib.db.ConnectionPool;
import com.obvatro.lib.db.IConnectionPoolAware;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class ModelObjectPartialSelector implements IConnectionPoolAware {
	/**
	 * Caches the MOColumn list of each model object class
	 * to avoid repeating the reflection calls.
	 * 
	 */
	private static final Map<Class,List>
		moColumnCache = Collections.synchronizedMap(new WeakHashMap<Class,List>());

	/**
	 * Looks the class up in the shared cache and fills it from ModelObject.classColumnList on
	 * first use, so reflection runs once per class while the class stays reachable.
	 */
	private static List<MOColumn> getColumnList(
			Class<? extends ModelObject> aClass) {

		if (!moColumnCache.containsKey(aClass)) {
			moColumnCache.put(aClass, ModelObject.classColumnList(aClass));
		}
		return moColumnCache.get(aClass);
	}
	
	/**
	 * Defaults to 10, so paging is on unless setPageSize(null) is called. pageNumber counts from
	 * 1; null or any value below 1 means the first page.
	 */
	private Integer
		pageSize = 10,
		pageNumber;
	/**
	 * Bound in order to the ? placeholders of the where clause by QueryRunner.
	 */
	private Object params[];
	/**
	 * Stays null until buildSQLStatement runs; each call replaces it.
	 */
	private StringBuilder selectStatement;
	private Class<? extends ModelObject> modelObjectClass;
	/**
	 * Java field names, matched without case, or a single "*" for every mapped column.
	 */
	private String selectFields[];
	/**
	 * Appended verbatim after the table alias t, so column references there may use t.
	 */
	private String whereClause;
	private String connectionPoolKey;

	public static final String ALL_FIELDS = "*";
	private static final String
		SPACE = " ",
		WHERE = "where",
		SELECT = "select ",
		FROM = " from ";
	private static final char
		COMMA = ',';

	
	public Integer getPageNumber() {
		return pageNumber;
	}
	public ModelObjectPartialSelector setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
		return this;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public ModelObjectPartialSelector setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
		return this;
	}
	public String getWhereClause() {
		return whereClause;
	}
	/**
	 * Non-blank text is stored trimmed; blank or null is stored as given and later left out of the
	 * SQL.
	 */
	public ModelObjectPartialSelector setWhereClause(String inWhereClause) {
		if ( StringUtils.isNotBlank(inWhereClause) )
			this.whereClause = inWhereClause.trim();
		else
			this.whereClause = inWhereClause;
		return this;
	}
	public ModelObjectPartialSelector setModelObject(Class<? extends ModelObject> modelObject) {
		this.modelObjectClass = modelObject;
		return this;
	}
	public String[] getSelectFields() {
		return selectFields;
	}
	public ModelObjectPartialSelector setSelectFields(String... selectFields) {
		this.selectFields = selectFields;
		return this;
	}
	public Object[] getParams() {
		return params;
	}
	public ModelObjectPartialSelector setParams(Object... params) {
		this.params = params;
		return this;
	}
	/**
	 * Throws NullPointerException if buildSQLStatement has not yet run.
	 */
	public String getSelectStatement() {
		return selectStatement.toString();
	}

	/**
	 * Rebuilds the SQL on every call, then returns one map per row, keyed by the quoted aliases
	 * from getAliasedFieldName.
	 */
	public List retrieveModelObjectSubset() {
		List results = null;
		Connection conn = null;
		
		this.buildSQLStatement();
		
		try {
			conn = ConnectionPool.getConn( this.getConnectionPoolKey() );
			QueryRunner query = new QueryRunner();
			results = query.query(conn, this.getSelectStatement(),
					new MapListHandler(), this.params);

		} catch( Exception e ) {
			// Checked SQL and pool errors reach the caller unchecked, with the original as cause.
			throw new RuntimeException(e);
		} finally {
			// Runs on success and on failure, so the connection goes back even when the query
			// throws.
			DBUtils.closeQuietly(conn);
		}
		
		return results;
	}
	
	/**
	 * Fails with IllegalArgumentException if no fields or no class are set.
	 */
	public void buildSQLStatement() {
		Validate.notEmpty(selectFields, "this.selectFields array is empty. To get all fields, pass it an asterisk \"*\" to setSelectFields");
		Validate.notNull(modelObjectClass, "this.modelObject is empty");
		List<MOColumn> lst =getColumnList(modelObjectClass) ;
		List<String> selectFieldForSQL = new ArrayList<String>();
		
		// Only the first element is checked, so "*" in front makes any other names be ignored.
		if ( selectFields[0].equals(ALL_FIELDS) ) {
			for ( MOColumn mocol : lst ) {
				String sqlname = getAliasedFieldName(mocol);
				selectFieldForSQL.add(sqlname );
			}
		}
		else {
			for ( String fieldName : selectFields ) {
				boolean found = false;
				for ( MOColumn mocol : lst ) {
					if ( mocol.fieldName().equalsIgnoreCase(fieldName) ) {
						String sqlname = getAliasedFieldName(mocol);
						selectFieldForSQL.add(sqlname );
						found = true;
						break;
					}
				}
				// An unknown name stops the build with IllegalArgumentException; a name given
				// twice is selected twice.
				Validate.isTrue(found, MessageFormat.format("Field \"{0}\" does not exist.  You need to provive the java field names of the model object.", fieldName) );
			}
		}
		
		// rnum is the row number the outer paging query filters on.
		if ( this.getPageSize() != null ) {
			// oracle only
			selectFieldForSQL.add("rownum rnum");
		
		}
		selectStatement = new StringBuilder(SELECT).append( StringUtils.join(selectFieldForSQL, COMMA ));

		selectStatement.append(FROM).append( ModelObject.getManagedTable( modelObjectClass ));
		selectStatement.append(" t ");
		
		if ( StringUtils.isNotBlank(whereClause) ) {
			// The keyword is added unless the clause already starts with "where", in any case.
			if ( !whereClause.trim().toLowerCase().startsWith(WHERE) ) {
				selectStatement.append(SPACE).append(WHERE).append(SPACE);
			}
			selectStatement.append(whereClause);
		}
		
		if ( this.getPageSize() != null ) {
			// For page 3 of size 10, xpageNumber is 2 and the filter becomes rnum between (2*10)+1
			// and ((2+1)*10), which is rows 21 to 30.
			int xpageNumber = this.getPageNumber() != null && this.getPageNumber() > 0 ? this.getPageNumber() - 1 :  0;
			selectStatement
				.insert(0, "SELECT a.* FROM (")
				.append(") a WHERE rnum between (")
				.append(xpageNumber).append("*").append(this.getPageSize()).append(")+1 and ((")
				.append(xpageNumber).append("+1)*").append(this.getPageSize()).append(")");
		}
	}
	/**
	 * Names of one character are rejected. The first letter is made lower case to form the alias.
	 */
	private String getAliasedFieldName(MOColumn mocol) {
		Validate.isTrue(mocol.fieldName().length() > 1, "field name must have length > 1" );
		String aliasedfieldName = mocol.fieldName().substring(0,1).toLowerCase() + mocol.fieldName().substring(1);
		// Without a dbFieldName the column is the field name in underscore naming: "fooBar" becomes
		// "foo_bar".
		String dbFieldName = StringUtils.isNotBlank(mocol.dbFieldName()) ? mocol.dbFieldName()
				: aliasedfieldName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
		// For field "fooBar" without dbFieldName this yields t.foo_bar "fooBar"; the quotes keep
		// the alias in mixed case.
		return new StringBuilder("t.")
				.append(dbFieldName)
				.append(" \"")
				.append(aliasedfieldName)
				.append("\"").toString();
	}

	/**
	 * Names the pool that retrieveModelObjectSubset draws its connection from; it must be set
	 * before querying.
	 */
	@Override
	public void setConnectionPoolKey(String connectionPoolKey) {
		this.connectionPoolKey = connectionPoolKey;
	}
	@Override
	public String getConnectionPoolKey() {
		return connectionPoolKey;
	}

}
