package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.Model.IDataMapper;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.OracleModelObject;
import com.obvatro.lib.NetuUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sql.ROWID;

/**
 * The common implementation of Oracle specific mappers; deletes and updates
 * are done by rowid.
 */
public abstract class OracleDBMapper extends DBMapper implements IDataMapper {

	/**
	 * Logs under DBMapper's name, so level settings for DBMapper apply here.
	 */
	private static final Logger LOGGER = Logger.getLogger(DBMapper.class
			.getName());
	protected static final String ROWID_PARAM_NAME = "ROW_ID";
	private static final String WHERE_ROW_ID = " WHERE rowid=:1";
	
	/**
	 * if the insert statement declares an output parameter 
	 *  for returning a row_id, settings this parameter to a value different than -1
	 *  will enable the fetching of the row id parameter and conversion to the model object
	 */
	protected int  rowidParameterIndex = -1;

	public OracleDBMapper(Connection c) {
		super(c);
	}

	public OracleDBMapper() {
		super();
	}

	
	/**
	 * finds a unique modelObject using the unique identifier (same as delete)
	 * @param rowid
	 * @return the model object found
	 * @throws Exception
	 */
	public ModelObject findByRowId(String rowid) throws Exception {
		return this.findOne(WHERE_ROW_ID, rowid);
	}
	public ModelObject findByRowId(ROWID rowid) throws Exception {
		// The rowid bytes are turned into text with the platform default charset before the
		// lookup.
		return this.findByRowId(new String(rowid.getBytes()));
	}

	@Override
	public void delete(ModelObject mo) {
		// A null object is a no-op. The before-delete hook runs ahead of validation.
		if (mo == null) {
			return;
		}
		PreparedStatement pstmt = null;
		try {
			beforeDelete(mo);
			this.validateDelete(mo);
			String vDelete = this.getSQLStatement("deleteRowid");
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "delete By Rowid: Executing {0}",
						vDelete);
			}
			pstmt = this.getConnection().prepareStatement(vDelete);
			// The deleteRowid statement takes the rowid as first parameter and the key as second.
			// mo must be an OracleModelObject.
			pstmt.setObject(1, ((OracleModelObject) mo).getRowId());
			// The initial key is preferred over the current id, so a row whose key was changed in
			// memory is still matched by its stored key.
			Object keyval = mo.getInitialKeyValue() != null ? mo
					.getInitialKeyValue() : mo.getId();
			/*
			 * this condition is assumed to exist in the sql statement and it is
			 * never controlled by the business logic mapping to it
			 */
			pstmt.setObject(2, keyval);
			pstmt.executeUpdate();
			afterDelete(mo);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			DBUtils.closeQuietly(pstmt);
		}
	}

	@Override
	public void update(ModelObject mo) {
		CallableStatement pstmt = null;
		String vLStatement = null;
		try {
			vLStatement = this.getSQLStatement("updateRowid");
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "update: Executing {0}", vLStatement);
			}

			pstmt = this.getConnection().prepareCall(vLStatement);
			// fillStatement gets false here and true on insert.
			this.fillStatement(mo, pstmt, false);
			pstmt.executeUpdate();
		} catch (Exception ex) {
			String msg = NetuUtils
					.cleanExceptionMessage("Error Stmt update:["
							+ ex.getMessage() + "], Stmnt:[" + vLStatement
							+ "] Msg:" + mo.toString());
			throw new RuntimeException(msg, ex);
		} finally {
			DBUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * The executeInsert statement is specific for each sub-class to allow
	 * better logging and error handling.<br>
	 * Any override to a executeXXX statement needs to accomplish the following
	 * steps:<br>
	 * <li> get the sql statement (usually will be: "insert")<br>
	 * <li> prepare the callable statement or prepared statement<br>
	 * <li> call the method this.fillStatement(mo, pstmt, true) to fill the statement
	 * values<br>
	 * <li> execute the statement<br>
	 * <li> apply any logging or error handling <br>
	 * 
	 * @param moi
	 *            the entity to be saved
	 */
	@Override
	public void executeInsertStatement(ModelObject moi) {
		CallableStatement pstmt = null;
		OracleModelObject mo = (OracleModelObject) moi;
		String vLStatement = null;
		try {
			vLStatement = this.getSQLStatement("insert");
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "insert: Executing {0}", vLStatement);
			}
			pstmt = this.getConnection().prepareCall(vLStatement);
			this.fillStatement(mo, pstmt, true);
			pstmt.executeUpdate();
			// Output parameters can only be read after execution. An index of -1 skips reading the
			// key or the rowid.
			if (primaryKeyParameterIndex > -1) {
				mo.setId(pstmt.getLong(primaryKeyParameterIndex));
			}
			if (this.rowidParameterIndex > -1){
				mo.setRowId(pstmt.getString(this.rowidParameterIndex));
			}
		} catch (Exception ex) {
			String msg = NetuUtils
					.cleanExceptionMessage("Error Stmt Insert:["
							+ ex.getMessage() + "], Stmnt:[" + vLStatement
							+ "] Msg:" + mo.toString());
			throw new RuntimeException(msg, ex);
		} finally {
			DBUtils.closeQuietly(pstmt);
		}
	}

}
