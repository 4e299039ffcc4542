/*
 * Maps model objects to database rows over JDBC, with the subclass supplying the row-to-object
 * conversion (load) and the parameter binding (fillStatement). SQL text comes from
 * getSQLStatement, either from a DMLQueries annotation on the subclass or from a properties file
 * it names. Every read goes through innerLoad, which marks each loaded object clean and stamps its
 * load time. save runs a fixed sequence on the mapper's connection: begin transaction, duplicate
 * check, hooks, validation, parent, object and child writes, then commit, with rollbackTransaction
 * in the finally. Deletes and list saves reuse the same connection and the same registry hooks.
 */
package com.obvatro.lib.db;

import com.obvatro.lib.ApplicationService;
import com.obvatro.lib.DBUtils;
import com.obvatro.lib.Model.IAuditable;
import com.obvatro.lib.Model.IDataMapper;
import com.obvatro.lib.Model.IModelObjectSaveHandler;
import com.obvatro.lib.Model.MODuplicateRecordException;
import com.obvatro.lib.Model.MOTranslatedValidationException;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.ModelObjectList;
import com.obvatro.lib.Model.annotations.DMLQueries;
import com.obvatro.lib.Model.annotations.ManagedModelObject;
import com.obvatro.lib.ModelObjectSaveHandlerRegistry;
import com.obvatro.lib.NUFConstants;
import com.obvatro.lib.NetuUtils;
import com.obvatro.lib.db.SQLStmtsProvider.SQLStatementsProvider;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public abstract class DBMapper implements IDataMapper {
	private static final Logger LOGGER = Logger.getLogger(DBMapper.class.getName());
	private static final String EMPTY_STRING = "";
	protected static final String STR_WHERE="WHERE";
	protected static final String SPACE=" ";
	/**
	 * A value of -1 means the insert reads no key back; any other value is the out-parameter index
	 * whose long becomes the object's id after the insert.
	 */
	protected int primaryKeyParameterIndex = -1;

	/**
	 * Built on the first statement lookup when the subclass has no DMLQueries annotation, then
	 * reused for this mapper's lifetime.
	 */
	private transient SQLStatementsProvider pSQL = null;
	private Connection connection = null;
	/**
	 * Filled from the ManagedModelObject annotation on the first getInstanceForLoad call, then
	 * reused.
	 */
	private Class<? extends ModelObject> managedModelObjectClass;

	/**
	 * Placeholders that getPagingSql replaces in the pagingSelect statement; each replace swaps
	 * every occurrence.
	 */
	protected static final String WHERE_ONE = "WHERE 1=1";
	protected static final String PAGE_SIZE = "{pageSize}";
	protected static final String PAGE_NUMBER = "{pageNumber}";
	protected static final String CRITERIA = "{criteria}";

	protected static final String STR_ORDER_BY = "ORDER BY";
	protected static final String STR_LEFT_JOIN = "LEFT JOIN";
	protected static final String STR_INNER_JOIN = "INNER JOIN";

	public DBMapper(Connection c) {
		connection = c;
	}

	/**
	 * The current application connection is captured once, here, so a later change to it is only
	 * seen after setConnection.
	 */
	public DBMapper() {
		connection = ApplicationService.getCurrentConn();
	}

	@Override
	public ModelObjectList findAll() throws Exception {
		return innerLoad(getSQLStatement("selectall"), null);
	}

	/**
	 * Loads every matching row through findWhere, returns the first, and returns null rather than
	 * throwing when nothing matches.
	 */
	public ModelObject findOne(String sWhereClause, Object... params) throws Exception {
		ModelObjectList nol = findWhere(sWhereClause, params);
		if (nol.size() > 0) {
			return nol.getModelObjectByIndex(0);
		} else {
			return null;
		}
	}

	/**
	 * Validate.isTrue throws IllegalArgumentException when the annotation is absent; newInstance
	 * needs an accessible no-argument constructor, and any reflection failure comes back as a
	 * RuntimeException.
	 */
	public ModelObject getInstanceForLoad() {
		if (managedModelObjectClass == null) {
			Validate.isTrue(this.getClass().isAnnotationPresent(ManagedModelObject.class), "Annotation ManagedModelObject must be present");
			ManagedModelObject df = this.getClass().getAnnotation(ManagedModelObject.class);
			managedModelObjectClass = df.modelClass();
		}
		try {

			return managedModelObjectClass.newInstance();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	@Deprecated	
	public ModelObject findOneBySql(String sSqlSt, Object[] params) throws Exception {
		ModelObjectList al = innerLoad(sSqlSt, params);
		if (al.isEmpty()) {
			throw new IllegalStateException("Could not load ModelObject of type \"" + getClass().getName() + "\" from sql: "
					+ sSqlSt);
		}
		return al.getModelObjectByIndex(0);
	}
	
	public ModelObjectList findPagedResults(int pageNumber,int pageSize) throws Exception{
		return findPagedResults(pageNumber,pageSize,null);
	}
	public ModelObjectList findPagedResults(int pageNumber,int pageSize,String criteria,Object ... params) throws Exception { 
		Validate.isTrue(pageNumber>0,"pageNumber parameter must be greater than 0");
		Validate.isTrue(pageSize>0,"pageSize   parameter must be greater than 0");
		// Get page SQL 
		String sqlStatement=getPagingSql(criteria,pageNumber,pageSize);  
		return innerLoad(sqlStatement, params);
	}
	/**
	 * Criteria that already start with LEFT JOIN, INNER JOIN, ORDER BY or WHERE (any case, after
	 * trimming) pass through unchanged; other text gets WHERE in front. The page number becomes
	 * zero-based: criteria "status = ?", page 3, size 20 puts "WHERE status = ?", "2" and "20"
	 * into the template.
	 */
	public String getPagingSql(String criteria,int pageNumber,int pageSize) {
		String sCriteria;
		if (StringUtils.isBlank(criteria)) {
			// empty criteria
			sCriteria = WHERE_ONE; //WHERE 1=1
		} else if(criteria.trim().toUpperCase().startsWith(STR_LEFT_JOIN)
				||criteria.trim().toUpperCase().startsWith(STR_INNER_JOIN)
				||criteria.trim().toUpperCase().startsWith(STR_ORDER_BY)
				||criteria.trim().toUpperCase().startsWith(STR_WHERE)
				)
		{
			sCriteria = criteria;
		} else {
			sCriteria = STR_WHERE + SPACE + criteria;
		}
		return getSQLStatement("pagingSelect").replace(CRITERIA, sCriteria).replace(PAGE_NUMBER, String.valueOf(pageNumber - 1)).replace(PAGE_SIZE, String.valueOf(pageSize));
	}

	/**
	 * Join, WHERE and ORDER BY parts are joined with spaces and handed to getPagingSql. With a
	 * blank join, where "a = ?" and order "name", the criteria is " WHERE a = ? ORDER BY name";
	 * getPagingSql trims before checking prefixes, so it passes through unchanged.
	 */
	public ModelObjectList findPagedResults(int pageNumber,int pageSize,String joinClause,String whereClause,String orderByClause,Object ... params) throws Exception { 
		Validate.isTrue(pageNumber>0,"pageNumber parameter must be greater than 0");
		Validate.isTrue(pageSize>0,"pageSize parameter must be greater than 0");
		String sJoinClause;
		if (StringUtils.isBlank(joinClause)) {
			sJoinClause = EMPTY_STRING;
		} else {
			sJoinClause = joinClause;
		}
		String sWhereClause;
		if (StringUtils.isBlank(whereClause)) {
			// empty criteria
			sWhereClause = WHERE_ONE; //WHERE 1=1
		} else if(!whereClause.trim().toUpperCase().startsWith(STR_WHERE) ){
			sWhereClause = STR_WHERE + SPACE + whereClause;
		} else {
			sWhereClause=whereClause;
		}
		
		String sOrderByClause;
		if (StringUtils.isBlank(orderByClause)) {
			// empty criteria
			sOrderByClause = EMPTY_STRING; // empty
		} else if(!orderByClause.trim().toUpperCase().startsWith(STR_ORDER_BY) ){
			sOrderByClause =   STR_ORDER_BY + SPACE + orderByClause;
		} else {
			sOrderByClause=orderByClause;
		}
		StringBuilder criteria=new StringBuilder();
		criteria.append(sJoinClause).append(SPACE).append(sWhereClause).append(SPACE).append(sOrderByClause);
		// Get page SQL 
		return findPagedResults(pageNumber,pageSize,criteria.toString(),params);
	}

	/**
	 * A blank clause becomes WHERE 1=1, so every row of the selectall statement is returned; the
	 * clause is appended after a space.
	 */
	public ModelObjectList findWhere(String sWhereClause, Object... params) throws Exception {
		if (StringUtils.isBlank(sWhereClause)) {
			// empty criteria
			sWhereClause = WHERE_ONE; //WHERE 1=1
		} else if(!sWhereClause.trim().toUpperCase().startsWith(STR_WHERE) ){
			sWhereClause = STR_WHERE + SPACE + sWhereClause;
		}
		return innerLoad(getSQLStatement("selectall") + SPACE + sWhereClause, params);
	}

	@Override
	public ModelObject find(Object keyval) throws Exception {
		ModelObjectList al = innerLoad(getSQLStatement("selectone"), new Object[] { keyval });
		if (al.isEmpty()) {
			return null;
		}
		return al.getModelObjectByIndex(0);
	}

	/**
	 * Each row is handed to the subclass's load as the open result set, then marked clean and
	 * given the current time as its load time, which saveModelObject later compares against. Any
	 * failure is rethrown as a RuntimeException, and the result set is closed in every case.
	 */
	protected final ModelObjectList innerLoad(String sql, Object[] params) {
		ResultSet rs = null;
		ModelObjectList molist = new ModelObjectList();
		try {
			rs = DBUtils.getResultSet(getConnection(), sql, params);
			while (rs.next()) {
				ModelObject mo = load(rs);// load below
				mo.setDirty(false);
				mo.afterLoaded();
				mo.setLoadTime(System.currentTimeMillis());
				molist.add(mo);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			DBUtils.closeRset(rs);
		}
		return molist;
	}
	
	/**
	 * True only for the mapper that switched autocommit off. A mapper that finds autocommit
	 * already off leaves it false, so its commit and rollback do nothing and the outer transaction
	 * stays with the mapper that started it.
	 */
	private boolean transStarted=false;
	public void beginTransaction() throws SQLException{
		if(!connection.getAutoCommit()){
			// already started  
			return;
		}
		connection.setAutoCommit(false);
		transStarted=true;
	}

	/**
	 * Commits, restores autocommit and runs afterCommit only when this mapper started the
	 * transaction and an object was passed.
	 */
	public void commitTransaction(ModelObject o) throws SQLException {
		if(transStarted){
			connection.commit();
			connection.setAutoCommit(true);
			if(o!=null){
				afterCommit(o);
			}
			transStarted= false;
		}
	}

	public void commitTransaction() throws SQLException {
		commitTransaction(null);
	}

	/**
	 * Errors are swallowed and the flag is cleared. After a successful commit the flag is false,
	 * so this does nothing.
	 */
	public void rollbackTransaction(){
		if(transStarted){
			try {
				connection.rollback();
				connection.setAutoCommit(true);
			} catch (Exception e) {
				
			}
			transStarted = false;
		}
	}

	@Override
	public void save(ModelObject o) {
		try {
			boolean bDirty = o.isDirty();
			if (bDirty && o.isStale()) {
				LOGGER.fine(MessageFormat.format("Saving stale object {0} with id: {1}", o.getClass().getName(), o.getId()));
			}
			beginTransaction();
			o.setAuditFields();
			if(bDirty){
				checkDuplicateRecord(o);
				beforeSave(o);
				validate(o);
			}
			saveParents(o);
			saveModelObject(o);
			saveChildren(o);
			if(bDirty){
				afterSave(o);
			}
			
			commitTransaction(o);
			// Cleared only after the commit, so a failed save leaves the object still marked new
			// and a retry inserts again.
			o.setNew(false);
		} catch (MOTranslatedValidationException moe) {
			throw moe;
		} catch (RuntimeException exRun) {
			throw exRun;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			rollbackTransaction();
		}
	}

	public void validate(ModelObject o) throws Exception {
		o.validate();
	}
	
	/**
	 * True when the duplicatecheck statement is non-blank; isNotBlank also treats a null lookup
	 * result as no check.
	 */
	public boolean checkforDuplicates(){
		if(StringUtils.isNotBlank(getSQLStatement("duplicatecheck"))) {
			return true;
		}
		return false;
	}
	
	protected void checkDuplicateRecord(ModelObject o) {
		if(!checkforDuplicates()) {
			return;
		}
		
		if(isDuplicateRecord(o)){
			throw new MODuplicateRecordException();
		}
	}

	/**
	 * The subclass binds the statement's parameters, and the first column of the first row is read
	 * as a count. A count above zero means a duplicate; no row counts as zero.
	 */
	protected boolean isDuplicateRecord(ModelObject o) {
		CallableStatement pstmt = null;
		ResultSet rs = null;
		String vLStatement = getSQLStatement("duplicatecheck");
		Validate.notEmpty(vLStatement, "Chedck duplicates statement is blank");
		int recCount = 0;
	
		try {
			pstmt = getConnection().prepareCall( vLStatement);
			this.fillCheckDuplicateStatement(o, pstmt);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				recCount = rs.getInt(1);
			}

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			DBUtils.closeRset(rs);		
			DBUtils.closeQuietly(pstmt);
		}
		return recCount > 0;
	}
	
	/**
	 * The object's own hook runs first, then the registered handlers for its exact class in list
	 * order; a null handler list means none.
	 */
	public void beforeSave(ModelObject o) throws Exception {
		o.beforeSave();
		if(ModelObjectSaveHandlerRegistry.getInstance().getModelObjectSaveHandlers(o.getClass()) != null) {
			List<IModelObjectSaveHandler> lst = ModelObjectSaveHandlerRegistry.getInstance()
					.getModelObjectSaveHandlers(o.getClass());
			for (IModelObjectSaveHandler h : lst) {
				h.beforeSave(o);
			}
		}
	}

	public void afterSave(ModelObject o) throws Exception {
		o.afterSave();
		if(ModelObjectSaveHandlerRegistry.getInstance().getModelObjectSaveHandlers(o.getClass()) != null) {
			List<IModelObjectSaveHandler> lst = ModelObjectSaveHandlerRegistry.getInstance()
					.getModelObjectSaveHandlers(o.getClass());
			for (IModelObjectSaveHandler h : lst) {
				h.afterSave(o);
			}
		}
	}
	
	@Deprecated
	public void afterCommit(ModelObject o){
		
	}

	/**
	 * With the application flag on, a stored update date later than the object's load time rejects
	 * the save. For example, loaded at 1000 ms and updated at 1500 ms throws. New or
	 * non-IAuditable objects yield null and skip the check.
	 */
	protected void saveModelObject(ModelObject o) {
		if(ApplicationService.Current().isCheckLastUpdateDate()){
			// detect concurrent updates. compare lastUpdateDate property with loadTime
			Date lastUpdateDate= getLastUpdateDate(o); 
			if(lastUpdateDate!=null && lastUpdateDate.getTime()>o.getLoadTime()){
				throw new IllegalStateException(String.format(NUFConstants.ERROR_NUF002_STALE_ERROR,o.getClass().getSimpleName(),o.getId(),NetuUtils.formatDateTime(lastUpdateDate),NetuUtils.formatDateTime(new Date(o.getLoadTime()))));
			}	
		}
		if (o.isDirty()) {
			if (o.isNew()) {
				insert(o);
			} else {
				update(o);
			}
			updateXMLFields(o);
			updateLobFields(o);
			// Recording the written id makes delete target this stored row even if the id changes
			// afterwards.
			o.setInitialKeyValue(o.getId());
			// The written row is now what this object holds, so a later save compares from here.
			o.setLoadTime(System.currentTimeMillis());
			o.setDirty(false);
		}
	}

	 protected void updateXMLFields(ModelObject o) {
		
	}
	
	 protected void updateLobFields(ModelObject o) {
		
	}
	 
	public void validateDelete(ModelObject mo) {
		mo.validateDelete();
	}

	@Deprecated
	public void beforeDelete(ModelObject mo) throws Exception {
		if(ModelObjectSaveHandlerRegistry.getInstance().getModelObjectSaveHandlers(mo.getClass()) != null) {
			List<IModelObjectSaveHandler> lst = ModelObjectSaveHandlerRegistry.getInstance()
					.getModelObjectSaveHandlers(mo.getClass());
			for (IModelObjectSaveHandler h : lst) {
				h.beforeDelete(mo);
			}
		}
		// for overiding method to be invoked 
	}

	@Deprecated
	public  void afterDelete(ModelObject mo) throws Exception {
		if(ModelObjectSaveHandlerRegistry.getInstance().getModelObjectSaveHandlers(mo.getClass()) != null) {
			List<IModelObjectSaveHandler> lst = ModelObjectSaveHandlerRegistry.getInstance()
					.getModelObjectSaveHandlers(mo.getClass());
			for (IModelObjectSaveHandler h : lst) {
				h.afterDelete(mo);
			}
		}
		// for overiding method to be invoked
	}

	/*
	 * oveiding method for the save of parents
	 */
	public void saveParents(ModelObject mo) {

	}

	/*
	 * oveiding method for the save of children
	 */
	public void saveChildren(ModelObject mo) {
	}

	/**
	 * Removed items are deleted first, then the rest are saved in index order, each through save
	 * and so in its own transaction unless one is already open. A null list does nothing.
	 */
	public final void saveModelObjectList(ModelObjectList oarr) {
		if (oarr == null) {
			return;
		}
		processDeletedItems(oarr);
		for (int j = 0; j < oarr.size(); ++j) {
			ModelObject moInner = oarr.getModelObjectByIndex(j);
			save(moInner);
		}
	}

	/**
	 * Null entries in the deleted list are skipped.
	 */
	public void processDeletedItems(ModelObjectList oarr) {
		List deletedArr = oarr.getDeletedItems();
		if (deletedArr != null) {
			for (Object o: deletedArr) {
				ModelObject moInner = (ModelObject) o;
				if (moInner != null) {
					delete(moInner);
				}
			}
		}
	}

	/**
	 * Re-reads the stored row by id; a missing row fails Validate.notNull with an
	 * IllegalArgumentException, which comes back wrapped in a RuntimeException.
	 */
	public Date getLastUpdateDate(ModelObject o) {
		try {
			if (o.isNew()) {
				return null;
			}
			if (!(o instanceof IAuditable)) {
				return null;
			}
			ModelObject cp = find(o.getId());
			Validate.notNull(cp, NUFConstants.ERROR_NUF001_OBJECT_TO_CHECK_LAST_UPDATE_DATE);
			return ((IAuditable) cp).getUpdateDate();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * fillStatement is called with isInsert false; on failure the message carries the statement
	 * text and the cause is kept.
	 */
	public void update(ModelObject o) {
		 CallableStatement pstmt = null;		
		 String vLStatement=null;
		try {
			vLStatement = getSQLStatement("update");

			pstmt = getConnection().prepareCall(vLStatement);
			
			this.fillStatement(o, pstmt, false);
			pstmt.executeUpdate();
	

		} catch (Exception ex) {
			String msg = NetuUtils.cleanExceptionMessage("Error in Update:[" + ex.getMessage() + "], Stmnt:["
					+ vLStatement + "] Msg:" + ex.toString());
			throw new RuntimeException(msg, ex);
		} finally {
			DBUtils.closeQuietly(pstmt);
		}
	}

	/*
	 * Abstract method each implementing class must define
	 */
	abstract public void fillStatement(ModelObject mo, CallableStatement stmt, boolean isInsert) throws Exception;
	/*
	 * Override in implementing class when checkforDuplicates returns true.
	 */
	protected void fillCheckDuplicateStatement(ModelObject obj, CallableStatement stmt) throws Exception {
	
	}

	/**
	 * When primaryKeyParameterIndex is, say, 5, fillStatement must register parameter 5 as an
	 * output parameter so that getLong can read the generated key into the id.
	 */
	public void executeInsertStatement(ModelObject mo) {
		 CallableStatement pstmt = null;
		 String vLStatement=null;
		try {
			vLStatement = getSQLStatement("insert");
			if(LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "executeInsertStatement: Executing {0}", vLStatement);
			}
			pstmt = getConnection().prepareCall(vLStatement);
			this.fillStatement(mo, pstmt, true);
			pstmt.executeUpdate();
			if (primaryKeyParameterIndex > -1) {
				mo.setId(pstmt.getLong(primaryKeyParameterIndex));
			}
		} catch (Exception ex) {
			String msg = NetuUtils.cleanExceptionMessage("Error Stmt Insert:[" + ex.getMessage() + "], Stmnt:["
					+ vLStatement + "] Msg:" + mo.toString());
			throw new RuntimeException(msg, ex);
		} finally {
			DBUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * The id change is broadcast only after the insert has set it.
	 */
	public void insert(ModelObject mo) {
		executeInsertStatement(mo);
		mo.broadcastIdChange();		
	}	
	
	@Override
	public void delete(ModelObject mo) {
		PreparedStatement pstmt = null;
		 String vLStatement=null;
		try {
			beforeDelete(mo);
			// check for validation rules
			this.validateDelete(mo);
			
			vLStatement = getSQLStatement("delete");
			if(LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "delete: Executing {0}", vLStatement);
			}
			pstmt = getConnection().prepareStatement(vLStatement);
			Object keyval = mo.getInitialKeyValue() != null ? mo.getInitialKeyValue() : mo.getId();
			pstmt.setObject(1, keyval);
			pstmt.executeUpdate();
			this.afterDelete(mo);
		} catch (Exception ex) {
			String msg = NetuUtils.cleanExceptionMessage("Error Stmt Delete:[" + ex.getMessage() + "], Stmnt:["
					+ vLStatement + "] Msg:" + mo.toString());
			throw new RuntimeException(msg, ex);
		} finally {
			DBUtils.closeQuietly(pstmt);
		}

	}

	public final void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * A missing connection surfaces as an IllegalStateException.
	 */
	public final Connection getConnection() {
		try {
			if (connection == null ) {
				throw new IllegalStateException("No Connection!");
			} 
			return connection;	
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public String getSQLStatementsPropetyFile() {
		return EMPTY_STRING;
	}

	/**
	 * An annotation takes precedence, and an unrecognised key then yields null. Without one, a
	 * blank file name makes every key return blank, so for example no duplicate check runs;
	 * otherwise the file is loaded once and kept in pSQL.
	 */
	public String getSQLStatement(String skey) {
		if (this.getClass().isAnnotationPresent(DMLQueries.class)) {
			DMLQueries dml = this.getClass().getAnnotation(DMLQueries.class);
			if (skey.equals("update")) {
				return dml.update();
			} else if (skey.equals("updateRowid")) {
				return dml.updateRowid();
			} else if (skey.equals("insert")) {
				return dml.insert();
			} else if (skey.equals("delete")) {
				return dml.delete();
			} else if (skey.equals("deleteRowid")) {
				return dml.deleteRowid();
			} else if (skey.equals("duplicatecheck")) {
				return dml.checkDuplicate();
			} else if (skey.equals("selectone")) {
				return dml.selectone();
			} else if (skey.equals("selectall")) {
				return dml.selectall();
			} else if(skey.equals("pagingSelect")){
				return dml.pagingSelect();
			}else {
				return null;
			}
		} else {
			if (pSQL == null) {
				if (getSQLStatementsPropetyFile().equals(EMPTY_STRING)) {
					return EMPTY_STRING;
				}
	
				pSQL = new SQLStatementsProvider();
				pSQL.loadSQLStatements(getSQLStatementsPropetyFile());
			}
			return pSQL.getStatement(skey);

		}

	}

	/**
	 * Loads the file anew on each call, with nothing cached.
	 */
	public static String getSQLStatement2(String pSqlfile, String skey) {
		SQLStatementsProvider vSQL = new SQLStatementsProvider();
		vSQL.loadSQLStatements(pSqlfile);

		return vSQL.getStatement(skey);
	}

	/**
	 * Called by innerLoad with the ResultSet already positioned on the current row.
	 */
	abstract public ModelObject load(Object rs);

	/**
	 * wasNull separates a SQL NULL from a stored 0, returning null for the former; readLong and
	 * readDouble follow the same rule.
	 */
	protected static Integer readInt(ResultSet rs, int colIndex) throws SQLException {
		int tmp = rs.getInt(colIndex);
		if (rs.wasNull()) {
			return null;
		} else {
			return Integer.valueOf(tmp);
		}
	}

	protected static Long readLong(ResultSet rs, int colIndex) throws SQLException {
		long tmp = rs.getLong(colIndex);
		if (rs.wasNull()) {
			return null;
		} else {
			return Long.valueOf(tmp);
		}
	}
	
	protected static Double readDouble(ResultSet rs, int colIndex) throws SQLException {
		double tmp = rs.getDouble(colIndex);
		if (rs.wasNull()) {
			return null;
		} else {
			return Double.valueOf(tmp);
		}
	}

	/**
	 * A null timestamp stays null; otherwise the millisecond value is copied into a plain Date.
	 */
	protected static Date readTimeStamp(ResultSet rs, int colIndex) throws SQLException {
		Date ret = null;
		Timestamp v = rs.getTimestamp(colIndex);
		if (v != null)
			ret = new Date(v.getTime());
		return ret;
	}
}
