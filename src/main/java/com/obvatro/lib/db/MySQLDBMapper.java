package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.NetuUtils;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.apache.commons.lang.StringUtils;

public abstract class MySQLDBMapper extends DBMapper {

	public MySQLDBMapper(Connection c) {
		super(c);
	}

	public MySQLDBMapper() {
		super();
	}

	/**
	 * The executeInsert statement is specific for each sub-class to allow
	 * better logging and <br>
	 * error handling.<br>
	 * Any override to a executeXXX statement needs to acomplish the following
	 * steps:<br>
	 * <li> get the sql statement (usually will be: "insert")<br>
	 * <li> prepare the callable statement or prepared statement<br>
	 * <li> call the method this.fillStatement(mo, pstmt, true) to fill the statement
	 * values<br>
	 * <li> execute the statement<br>
	 * <li> apply any logging or error handling <br>
	 * 
	 * @param mo
	 *            the entity to be saved
	 */
	@Override
	public void executeInsertStatement(ModelObject mo) {
		CallableStatement pstmt = null;

		String vLStatement = null;

		try {
			vLStatement = this.getSQLStatement("insert");

			pstmt = this.getConnection().prepareCall(vLStatement);
			this.fillStatement(mo, pstmt, true);
			pstmt.executeUpdate();
			// The generated key is read right after the insert runs, on the same connection. The
			// int result is widened into the long id.
			mo.setId((long) DBUtils.getIntValue(this.getConnection(), "select LAST_INSERT_ID()"));

		} catch (Exception ex) {
			String msg = NetuUtils
					.cleanExceptionMessage("Error Stmt Insert:[" + ex.getMessage() + "], Stmnt:[" + vLStatement + "] Msg:"
							+ mo.toString());
			throw new RuntimeException(msg, ex);
		} finally {
			DBUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * builds the paging select, prefixing the criteria with WHERE when it
	 * does not start with a join, an order by or a where clause
	 */
	@Override
	public String getPagingSql(String criteria, int pageNumber, int pageSize) {
		String sCriteria;
		// Blank criteria become an always-true clause so the template still receives a valid
		// WHERE.
		if (StringUtils.isBlank(criteria)) {
			sCriteria = WHERE_ONE;
		} else {
			// Criteria starting with a join, ORDER BY or WHERE are used as given; the check
			// ignores case and leading blanks. Anything else is treated as a bare condition.
			if (!criteria.trim().toUpperCase().startsWith(STR_LEFT_JOIN)
					&& !criteria.trim().toUpperCase().startsWith(STR_INNER_JOIN) 
					&& !criteria.trim().toUpperCase().startsWith(STR_ORDER_BY)
					&& !criteria.trim().toUpperCase().startsWith(STR_WHERE)) {
				sCriteria = STR_WHERE + SPACE + criteria;
			} else {
				sCriteria = criteria;
			}
		}
		// Page numbers start at 1: page 3 of size 10 gives offset 20, and page 1 gives offset 0.
		int offset = (pageNumber - 1) * pageSize;
		return this.getSQLStatement("pagingSelect").replace(
				CRITERIA, sCriteria).replace(OFFSET,
				String.valueOf(offset)).replace(PAGE_SIZE,
				String.valueOf(pageSize));
	}

	private static final String OFFSET = "{offset}";

}
