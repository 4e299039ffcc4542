package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.NetuUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Builds a search query as base SQL plus a filter made of clauses that each begin with their
 * operator. The clauses use named placeholders :1, :2 ... whose values go into params in the same
 * order. Subclasses add the clauses in determineFilter.
 */
public abstract class ISearchSQLProvider {
	 
	private static final String LIKE_CHAR = "%";
		public static final  String OPERATOR_AND = " and ";
		public static final  String OPERATOR_OR = " or ";
		protected static final String SQL_EQUALS = "=";
		protected static final String SINGLE_SPACE = " ";
		protected static final String SEMI_COLON = ":";
		protected static final String NEW_LINE = "\n";
		private static final String LIKE_INDICATOR = "%";
		private static final String OPERATOR_LIKE = " LIKE ";
		private static final String START_LIKE = "'%'||";
		private static final String END_LIKE = "||'%'";
		private static final String COMMA = ",";
		private static final String LEFT_PARENTHESIS = "(";
		private static final String RIGHT_PARENTHESIS = ")";
		private static final String UPPER_PARENTHESIS = "UPPER("; 
		public static final String WHERE_FALSE = " AND 1=0";
		public static final String WHERE_TRUE = " AND 1=1";
		
		private static String gridAuditSearchClassName;
		
		private static final String SPACE = " ";
		
		
	
	private String orderBy = "";
	private String finalSql;
	
	private String userParametersSeparator = ",";
	
	
	protected HashMap nameValuePairs;
	
	protected Vector params;
	protected Vector paramNames;
	/**
	 * Placeholder counter. The helpers increment it before naming a placeholder, so :n is meant to
	 * match the nth entry of params. addParameter does not advance it.
	 */
	protected int paramIndex = 0;
	protected String sqlText = null;
		
	private StringBuffer baseSQL = null;	//the part of query that selects values; " where 1=1 " is appended if it has no "where"
	private StringBuffer filter =  null;	//the part of query that filters records, each clause beginning with its operator. ex: and t1.a = :1 or htt.col like :2

	
	public ISearchSQLProvider(){
		params = new Vector();
		paramNames = new Vector();
	}
	
	public ISearchSQLProvider(HashMap values) {
		
		this();
		nameValuePairs = values;
	}
	
	//this method can be overriden by subclasses to implement other features
	protected String getSearchSQLInternal() {
		return getSearchSQL();
	}
	
	public abstract void determineFilter();
	
	public abstract String getBaseSQLForSearch(); //returns the part of the main query that selects fields
	
	/**
	 * Needed before running a new search on the same object, because getSearchSQL builds the base
	 * SQL and the filter only once.
	 */
	public void resetSearch(){
		this.paramIndex = 0;
		baseSQL=null;
		filter = null;
		this.paramNames = new Vector();
		params = new Vector();
	}
	
	public String getSearchSQL(){
		
		//Init baseSQL if it was not defined
			if (getBaseSQL() == null) {
				setBaseSQL (getBaseSQLForSearch());
				
				 // Only an uppercase "WHERE " with a trailing space is detected. Adding " where
				 // 1=1 " lets every filter clause start with " and ".
				 if (StringUtils.chomp(getBaseSQL().toString().toUpperCase()).indexOf("WHERE ") == -1) {
					 getBaseSQL().append(" where 1=1 ");
				 }
			}
						
			//Init filter data if not already initiated
			if (this.getFilter() == null){
				filter = new StringBuffer();
				this.determineFilter();

			}
			
			
			
			//Build sql
			StringBuffer ret = new StringBuffer();
			ret.append(getBaseSQL());
			
			// With no criteria the query gets AND 1=0, so an unfiltered search returns no rows.
			// The order by clause is added only when there is a filter.
			if (filter.length() == 0) {
				ret.append(WHERE_FALSE);
			}else {
				
				ret.append(WHERE_TRUE);
				ret.append(filter);
				ret.append(SPACE);
				ret.append(this.getOrderBy());

			}
			
			this.finalSql = ret.toString();
			return this.finalSql;
	}
	

	public ResultSet getResultSet(Connection c) throws SQLException{
		
		return DBUtils.getScrollableResultSet(c, getSearchSQLInternal(), params.toArray());
	}
	
	public int getRecordCount(Connection c) throws Exception {
		
		
		final String STR_SELECT_COUNT = "select count(*) from (";
		final String STR_PAREN = ")";
		
		// Wraps the search SQL as a subquery. The params can be reused unchanged because the
		// filter is built only once.
		String sql = STR_SELECT_COUNT + this.getSearchSQLInternal() + STR_PAREN; 
		return DBUtils.getIntValue(c,sql,params.toArray());
	}
	
	public void setParams(Vector params) {
		this.params = params;
	}

	public Vector getParams() {
		return params;
	}
	
	
	public void addParameter(Object param, String fieldname) {
		
		params.add(param);
		this.paramNames.add(fieldname);
		
	}
	
	/**
	 * Adds an Integer Parameter to the List
	 * @param param
	 */
	public void addParameter(int param, String fieldname) {
		
		params.add(Integer.valueOf(param));
		this.paramNames.add(fieldname);
	}
	
	public void addParameter(Date param, String fieldname) {
		
		params.add(param);
		this.paramNames.add(fieldname);
	}	
	
	/**
	 * Adds the value as a parameter and returns a clause with paramIndex surrounded by percent characters
	 * that can be substituted into name-value parameter statement
	 * EX:   returns '%'||:paramIndex||'%'
	 * @param likeValue
	 * @return
	 */
	public String addToSQLLikeStmt(String likeValue, String fieldname) {
		//results in %<parameter#>%

		if (likeValue == null) {
			return "";
		}
		
		// The caller must place the returned text into the filter. For example, with paramIndex 2
		// it returns '%'||:3||'%'.
		this.paramIndex++;
		this.addParameter(likeValue, fieldname);
		

		return new StringBuffer(START_LIKE).append(SEMI_COLON).append(paramIndex).append(END_LIKE).toString();


	}
	
	/**
	 * Handles single string parameters.<br/> 
	 * Appends to WHERE clause if the Map object contains key name equal to parameterKey.<br/><br/>
	 * @param parameterKey - key where the requested parameter comes from
	 * @param fieldName - column name to filter by
	 */
	public void addToSQLSingleField(String parameterKey,  String fieldName){
		
		// A missing key adds nothing; an empty value also adds nothing, through
		// getSQLClauseFromRequest.
		if (!this.nameValuePairs.containsKey(parameterKey)) return;
		 	
		String vParamVal = (String)this.nameValuePairs.get(parameterKey);
		filter.append(this.getSQLClauseFromRequest(vParamVal, fieldName,  true,fieldName));
	}

	/**
	 * Handles single numeric parameters with Like %.<br/> 
	 * Appends to WHERE clause if the Map object contains key name equal to parameterKey.<br/><br/>
	 * @param parameterKey
	 * @param fieldName
	 */
	public void addToSQLSingleFieldIntegerWithLike(String parameterKey,  String fieldName){
		
		if (!this.nameValuePairs.containsKey(parameterKey)) return;
		String vParamVal = (String)this.nameValuePairs.get(parameterKey);
	 	
	 	if (StringUtils.isBlank(vParamVal)) return;
		
	 	// A value containing % is bound as a string with LIKE. Otherwise it must parse as an
	 	// Integer, and non-numeric input is dropped without adding a clause.
	 	if (vParamVal.indexOf(LIKE_INDICATOR) > -1) { //String has %, so it will be like
	 		filter.append(this.getSQLClauseFromRequest(vParamVal, fieldName,  true,fieldName));
	 	} else {
	 		Integer vParamInt = null;
			
			//Check if string is Integer
			try { vParamInt = Integer.valueOf(vParamVal); } catch (Exception e) {}
			if (vParamInt == null) return; //Not a number, can't do anything
		
			filter.append(this.getSQLClauseFromRequest( vParamInt, fieldName,  true,fieldName));
		 	
	 	}
			
	}
	
	/**
	 * Handles single numeric parameters.<br/> 
	 * Appends to WHERE clause if the Map object contains key name equal to parameterKey.<br/><br/>
	 * @param parameterKey
	 * @param fieldName
	 */
	public void addToSQLSingleFieldInt(String parameterKey,  String fieldName){
		
		if (!this.nameValuePairs.containsKey(parameterKey)) return;
		String vParamVal = (String)this.nameValuePairs.get(parameterKey);
	 	
	 	if (StringUtils.isBlank(vParamVal)) return;
		
		Integer vParamInt = null;
		
		//Check if string is Integer
		try { vParamInt = Integer.valueOf(vParamVal); } catch (Exception e) {}
		if (vParamInt == null) return; //Not a number, can't do anything
	 	
		filter.append(this.getSQLClauseFromRequest(vParamInt, fieldName,  true,fieldName));

	}
	
	/**
	 * Handles Single Date Field.  Matches the field against the whole day of the given date, to the second.
	 * @param parameterKey
	 * @param fieldName
	 */
	public void addToSQLSingleFieldDateTime(String parameterKey,  String fieldName){
		
		
		
		if (!this.nameValuePairs.containsKey(parameterKey)) return;
		

		// String.valueOf accepts non-String values; a null value becomes the text "null", not a
		// blank.
		String vParamValFrom = String.valueOf(this.nameValuePairs.get(parameterKey));
	 	
	 	if (StringUtils.isBlank(vParamValFrom)) return ;
		
	 	Date vValFrom = NetuUtils.parseDate(vParamValFrom);

	 	this.addDateTimeRange(fieldName, vValFrom, vValFrom);
	}
	
	/**
	 * add a date equality condition to sql based on the parameter value
	 */
	public void addToSQLSingleFieldDate(String parameterKey,  String fieldName){
		
		if (!this.nameValuePairs.containsKey(parameterKey)) return;
		String vParamVal = (String)this.nameValuePairs.get(parameterKey);
	 	
	 	if (StringUtils.isBlank(vParamVal)) return ;
		
		Date vParamDt = null;
		
		//Check if string is Date
		try { 
			vParamDt = NetuUtils.parseDate(vParamVal); 
		} catch (Exception e) {
			
		}
		if (vParamDt == null) return; //Not a date, can't do anything
	 	
		// doLike is false, so the parsed Date is always compared with =.
		filter.append(this.getSQLClauseFromRequest(vParamDt, fieldName,  false,fieldName));
	}
	
	/**
	 * add date range to sql based on parameter from and parameter to
	 */
	public void addToSQLSingleFieldDateRange(String parameterKeyFrom, String parameterKeyTo, String fieldName){
		
		if (!this.nameValuePairs.containsKey(parameterKeyFrom)) return;
		if (!this.nameValuePairs.containsKey(parameterKeyTo)) return;
		String vParamValFrom = (String)this.nameValuePairs.get(parameterKeyFrom);
		String vParamValTo = (String)this.nameValuePairs.get(parameterKeyTo);
	 	
	 	
	 	//If Neither From Nor to is supplied, do nothing
	 	if (StringUtils.isBlank(vParamValFrom) && StringUtils.isBlank(vParamValTo)) return;
	 	
	 	//if only one is supplied, set the other with the same one
	 	if (StringUtils.isNotBlank(vParamValFrom) && StringUtils.isBlank(vParamValTo)) {
	 		vParamValTo = vParamValFrom;
	 	}
	 	
	 	if (StringUtils.isNotBlank(vParamValTo) && StringUtils.isBlank(vParamValFrom)) {
	 		vParamValFrom = vParamValTo;
	 	}
	 	
		Date vParamFrom = NetuUtils.parseDateSafe(vParamValFrom);
		Date vParamTo = NetuUtils.parseDateSafe(vParamValTo);
		if (vParamFrom == null || vParamTo == null) return; //Not a date, can't do anything
		
		this.addDateTimeRange(fieldName, vParamFrom, vParamTo);
		
		
	}
	
	private void addDateTimeRange(String fieldName, Date vParamFrom, Date vParamTo){
		// The upper bound is moved to the end of its day, so a range on one date covers the whole
		// day. The millisecond step does not show in the formatted string below.
		vParamTo = DateUtils.addHours(vParamTo, 23);  //set to the end of the day
		vParamTo = DateUtils.addMinutes(vParamTo, 59);
		vParamTo = DateUtils.addSeconds(vParamTo, 59);
		vParamTo = DateUtils.addMilliseconds(vParamTo,99);	

		// This Java pattern lays out the same fields as the to_char pattern in the clause, so both
		// sides are compared as text in the same layout, year first so that text order is date order.
		String dtFormat = "yyyy-MM-dd HH:mm:ss";
		
		
		this.params.add (NetuUtils.formatDateTime(vParamFrom,dtFormat)); 
		this.params.add (NetuUtils.formatDateTime(vParamTo,dtFormat));
		this.paramNames.add(fieldName + "From");
		this.paramNames.add(fieldName + "To");
		

		// The doubled quotes are MessageFormat escapes and come out as single quotes. {0} is the
		// field, and {1} and {2} are the placeholder numbers.
		String betweenPattern = " and to_char({0},''yyyy-mm-dd hh24:mi:ss'') BETWEEN :{1}  and :{2} ";
		
		// Pre-increment, as in the other helpers: the placeholders are the next two numbers, and
		// paramIndex ends on the second.
		String betweenClause = MessageFormat.format(betweenPattern, fieldName, String.valueOf(++paramIndex), String.valueOf(++paramIndex));
		filter.append(betweenClause);

		
	}

	/**
	 * Will handle parameters that have been entered by user in comma separated fashion
	 * String fields
	 */
	public void addToSQLMultiple(String parameterKey, String fieldname){
		
		if (!this.nameValuePairs.containsKey(parameterKey)) return;
		
		String vParamVal = (String)this.nameValuePairs.get(parameterKey);
	 	
	 	StringBuffer mulFilter = new StringBuffer();
		
	 	if (!vParamVal.equals("")) { 
			mulFilter = handleMultipleParams(fieldname, vParamVal);
			if (mulFilter.length() > 0) {
		 		filter.append(OPERATOR_AND);
		 		filter.append(mulFilter.toString());
		 	}
		}
	}
	
	/**
	 * This is just helpful if you need other-table columns as filters
	 * Will handle parameters that have been entered by user in comma separated fashion
	 * String fields
	 */
	public void addToSQLMultipleWithSubquery(String parameterKey, String subquery, String fieldname){
		
		if (!this.nameValuePairs.containsKey(parameterKey)) return;
		
		String vParamVal = (String)this.nameValuePairs.get(parameterKey);
	 	
	 	StringBuffer mulFilter = new StringBuffer();
		
	 	if (!vParamVal.equals("")) { 
			mulFilter = handleMultipleParams(fieldname, vParamVal);
			if (mulFilter.length() > 0) {
		 		filter.append(OPERATOR_AND);
		 		
		 		// subquery is a MessageFormat pattern: {0} receives the condition list, and any
		 		// literal single quote in it must be doubled.
		 		filter.append(MessageFormat.format(subquery,mulFilter.toString()));
		 	}
		}
	}
	protected boolean forceLike = false;
	/**
	 * Splits the user value by the parameters separator and builds a parenthesized " or " list of conditions,
	 * using " LIKE " for values containing % (or when forceLike is set) and "=" otherwise
	 * @param fieldname
	 * @param vParamVal one or more values separated by the user parameters separator
	 * @return
	 */
	private StringBuffer handleMultipleParams(String fieldname,String vParamVal) {
		// Example: "ab, c%" with paramIndex 0 gives "(f=:1 or f LIKE :2)" with params ab and c%.
		// Blank entries are skipped and use no placeholder.
		StringBuffer mulFilter = new StringBuffer();
		String equalOrLikeSign;		 		
		//check if fieldname needs Upper clause
		boolean forceUpper = fieldname.toUpperCase().indexOf(UPPER_PARENTHESIS) > -1; 
 		
		// chomp removes only one trailing line break.
		vParamVal = StringUtils.chomp(vParamVal);
		
 		// A field written with UPPER( is compared in uppercase, so the values are uppercased to
 		// match.
 		if (forceUpper) {
 			vParamVal = vParamVal.toUpperCase();
 		}
	 		String paramVal;
	 		// String.split treats the separator as a regular expression, so a separator such as
	 		// "|" or "." needs escaping.
	 		String[] vals = vParamVal.split(this.getUserParametersSeparator()); 
	 		for (int i=0;i<vals.length;i++) {
	 			
	 			if (StringUtils.isEmpty(vals[i].trim())) continue;
	 			paramVal =  vals[i].trim();
	 			if (mulFilter.length() == 0) {
			 		mulFilter.append(LEFT_PARENTHESIS);
			 	} else {
			 		mulFilter.append(OPERATOR_OR);
			 	}
	 			
	 			mulFilter.append(fieldname);
	 			equalOrLikeSign = SQL_EQUALS;
	 			if (this.forceLike || paramVal.indexOf(LIKE_INDICATOR) > -1) {
	 				equalOrLikeSign = OPERATOR_LIKE;
	 			}
	 			mulFilter.append(equalOrLikeSign);
	 			paramIndex++;
	 			String parameter = SEMI_COLON + paramIndex;
	 			// With forceLike set, a value without % is wrapped as %value%.
	 			if (this.forceLike && paramVal.indexOf(LIKE_INDICATOR) == -1) { //If force the %
		 			paramVal = LIKE_CHAR + paramVal + LIKE_CHAR; //FORCE LIKE with % sign
	 			}
	 			mulFilter.append(parameter);
	 			params.add(paramVal);
	 			paramNames.add(fieldname);
	 		}
	 		 
	 	
	 	if (mulFilter.length() > 0) {
	 		 mulFilter.append(RIGHT_PARENTHESIS);
		 }
		return mulFilter;
	}
	
	public void addToSQLWithSubqueryOR(String parameterKey, String subquery, String fieldname) {
		this.addToSQLWithSubquery(parameterKey, subquery, fieldname, OPERATOR_OR);
	}
	public void addToSQLWithSubquery(String parameterKey, String subquery, String fieldname) {
		this.addToSQLWithSubquery(parameterKey, subquery, fieldname, OPERATOR_AND);
	}
	/**
	 * This is just helpful if you need other-table columns as filters
	 * Only ONE parameter values
	 * String fields
	 */
	public void addToSQLWithSubquery(String parameterKey, String subquery, String fieldname, String Operator){
		
		if (!this.nameValuePairs.containsKey(parameterKey)) return;
		
		String vParamVal = (String)this.nameValuePairs.get(parameterKey);
	 	
	 	StringBuffer mulFilter = new StringBuffer();
	 	String equalOrLikeSign;		 	
	 	//check if fieldname needs Upper clause
		boolean forceUpper = fieldname.toUpperCase().indexOf(UPPER_PARENTHESIS) > -1;	
	 	
	 	if (!vParamVal.equals("")) { 
	 		mulFilter.append(SINGLE_SPACE);
	 		if (forceUpper) {
	 			vParamVal = vParamVal.toUpperCase();
	 		}
	 		mulFilter.append(fieldname);
	 		equalOrLikeSign = SQL_EQUALS;
	 		if (vParamVal.indexOf(LIKE_INDICATOR) > -1) {
	 			equalOrLikeSign = OPERATOR_LIKE;
	 		}
	 		mulFilter.append(equalOrLikeSign);
	 		paramIndex++;
	 		String parameter = SEMI_COLON + paramIndex;
	 		mulFilter.append(parameter);
	 		params.add(vParamVal);
	 		paramNames.add(fieldname);
		}
	 	
	 	if (mulFilter.length() > 0) {
	 		// The operator, " and " or " or ", goes before the formatted subquery; the same
	 		// MessageFormat quoting rule applies.
	 		filter.append(Operator);
	 		
	 		filter.append(MessageFormat.format(subquery,mulFilter.toString()));
	 		
		}
	 	
	}
	
	 
	/**
	 * Constructs the SQL Clause to be appended to the "where" clause
	 * @param vParamVal - Parameter value - object
	 * @param sqlClause -  SQL Clause to be concatenated including clause
	 * @param doLike -  Parameter Type (Strings and Other are separated)
	 * @return - returns the final SQL clause
	 */
	public String getSQLClauseFromRequest(Object vParamVal, String sqlClause,  boolean doLike, String fieldName){
		
		return getSQLClauseFromRequest (vParamVal, sqlClause, doLike, OPERATOR_AND, fieldName);
		
	}
	/**
	 * Constructs the SQL Clause to be appended to the "where" clause
	 * @param vParamVal - Parameter value - object
	 * @param sqlClause -  SQL Clause to be concatenated including clause
	 * @param doLike -  Parameter Type (Strings and Other are separated)
	 * @return - returns the final SQL clause
	 */
	public String getSQLClauseFromRequest(Object vParamVal, String sqlClause,  boolean doLike, String operator, String fieldName){
		

		// A null or empty value returns "" and uses neither a placeholder nor a parameter.
		if (vParamVal == null || String.valueOf(vParamVal).equals("")) return "";

		
		String equalOrLikeSign = SQL_EQUALS;
		
		boolean forceUpper = sqlClause.toUpperCase().indexOf(UPPER_PARENTHESIS) > -1;
		
		if (forceUpper) //then the parameter itself needs to be uppercassed
			vParamVal = vParamVal.toString().toUpperCase();
		
		// LIKE is used only when doLike is set and the value contains %. Example result: "\n and
		// UPPER(t.name) LIKE :3 ".
		if (doLike && vParamVal.toString().indexOf(LIKE_INDICATOR) > -1) {
			equalOrLikeSign = OPERATOR_LIKE;
		}
		
		if (StringUtils.isEmpty(operator)) {
			operator = OPERATOR_AND;
		}
		paramIndex++;
		

		String parameter = SEMI_COLON + paramIndex;
		StringBuffer ret = new StringBuffer(NEW_LINE);
		ret.append(operator);
		ret.append(sqlClause);
		ret.append(equalOrLikeSign);
		ret.append(parameter);
		ret.append(SINGLE_SPACE);
		
		params.add(vParamVal);
		paramNames.add(fieldName);
		
		return ret.toString();
	}
	

	/**
	 * @return Returns the baseSQL.
	 */
	private StringBuffer getBaseSQL() {
		return baseSQL;
	}
	/**
	 * @param sql The baseSQL to set.
	 */
	protected void setBaseSQL(StringBuffer sql) {
		baseSQL = sql;
	}
	
	protected void setBaseSQL(String sql) {
		// null becomes an empty base SQL.
		if (sql==null) sql = "";
		baseSQL = new StringBuffer(sql);
	}

	public void setUserParametersSeparator(String userParametersSeparator) {
		this.userParametersSeparator = userParametersSeparator;
	}

	public String getUserParametersSeparator() {
		return userParametersSeparator;
	}

	/**
	 * @param filter The filter to set.
	 */
	private void setFilter(StringBuffer filter) {
		this.filter = filter;
	}
	/**
	 * @return Returns the filter.
	 */
	private StringBuffer getFilter() {
		return filter;
	}
	
	
	/**
	 * filter stays null until getSearchSQL creates it; calling this or appendToFilter earlier
	 * throws NullPointerException.
	 */
	protected boolean hasFilter(){
		
		return filter.length() > 0;
		
	}

	/**
	 * Set the Order by clause including the "order by"
	 * @param orderBy
	 */
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	
	
	public String getOrderBy(){
		return orderBy;
		
	}

	/**
	 * The text is appended as raw SQL after a single space, not bound as a parameter.
	 */
	public void appendToFilter(String text) {
		
		filter.append(SINGLE_SPACE);
		filter.append(text);
	}
	
	public void appendToFilter(int value) {
		
		filter.append(SINGLE_SPACE);
		filter.append(value);
	}

	public void appendToFilter(float value) {
		
		filter.append(SINGLE_SPACE);
		filter.append(value);
	}

	public void appendToFilter(StringBuffer value) {
		
		filter.append(SINGLE_SPACE);
		filter.append(value);
	}
	
	public void appendToFilterLn(String text) {
		
		filter.append(SINGLE_SPACE);
		filter.append(text);
		filter.append(NEW_LINE);
	}

	/*
	 * Getter/Setters
	 */
	public String getFinalSql() {
		return finalSql;
	}
	/**
	 * @return Returns the paramNames.
	 */
	public Vector getParamNames() {
		return paramNames;
	}
	public void setNameValuePairs(HashMap nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}
	public HashMap getNameValuePairs() {
		return nameValuePairs;
	}
	public void setParamNames(Vector paramNames) {
		this.paramNames = paramNames;
	}

	public static void setGridAuditSearchClassName(String gridAuditSearchClassName) {
		ISearchSQLProvider.gridAuditSearchClassName = gridAuditSearchClassName;
	}

	public static String getGridAuditSearchClassName() {
		return gridAuditSearchClassName;
	}
	
	
}
