/*
 * Reads a properties resource that maps key names to SQL text and serves the statements to
 * callers. loadSQLStatements looks the resource up through this class's loader first, then through
 * the system class loader, and keeps the loaded Properties for lookups by any key through
 * getStatement. It then copies the five statements under the select-all, select-one, insert,
 * update and delete keys into fields with getters. Setters can replace those five afterwards,
 * until the next load overwrites them. loadSQLStatements must run before getStatement, because
 * pSQL is null until then.
 */
package com.obvatro.lib.db.SQLStmtsProvider;

import com.obvatro.lib.IOUtils;

import java.io.InputStream;
import java.util.Properties;

public class SQLStatementsProvider implements iSQLStmtsProvider {
    // Constants
    public static final String SQL_SELECT_ALL = "selectall";
    public static final String SQL_SELECT_ONE = "selectone";
    public static final String SQL_INSERT = "insert";
    public static final String SQL_UPDATE = "update";
    public static final String SQL_DELETE = "delete";
    /**
     * The keys from here down are not copied into fields by loadSQLStatements, so callers reach
     * them only through getStatement.
     */
    public static final String SQL_DUPLICATE_CHECK = "duplicatecheck";
    public static final String SQL_PAGED_RESULT = "pagingSelect";
    public static final String SQL_DELETE_ROWID = "deleteRowid";
    public static final String SQL_UPDATE_ROWID = "updateRowid";

    // Members
    private String             sqlStatementSelectAll;
    private String             sqlStatementSelectOne;
    private String             SQLStatementDelete;
    private String             SQLStatementInsert;
    private String             SQLStatementUpdate;
    /**
     * Stays null until loadSQLStatements succeeds, so an earlier getStatement call throws
     * NullPointerException.
     */
    private Properties         pSQL          = null;

    /**
     * This method is responsible for loading the SQL statements from a properties file
     * 
     * @param sqlFile
     */
    public void loadSQLStatements(String sqlFile) {
        // The class's own loader is tried first, so a file found there takes precedence over one
        // that only the system class loader can see.
        InputStream is = this.getClass().getClassLoader()
        .getResourceAsStream(sqlFile);
        if (is == null) {
            is = ClassLoader.getSystemResourceAsStream(sqlFile);
            if (is == null) {
                throw new IllegalStateException("Could not find sql statements file :" + sqlFile);
            }
        }

        // A fresh Properties on every load means keys from a previously loaded file do not survive
        // a reload.
        pSQL = new Properties();
        try {
            pSQL.load(is);
        } catch (Exception e) {
            // The cause's message is copied into the text, but the exception itself is not
            // attached as the cause.
            throw new IllegalStateException("Error Loading Properties File:" + sqlFile + "\n" + e.getMessage());
        } finally {
            // Runs whether load succeeded or threw, so the stream is released on both paths.
            IOUtils.closeQuietly(is);
        }
        // getProperty returns null for a key absent from the file, so that field becomes null,
        // even if a setter gave it a value before.
        setSqlStatementSelectAll(pSQL.getProperty(SQL_SELECT_ALL));
        setSqlStatementSelectOne(pSQL.getProperty(SQL_SELECT_ONE));
        setSQLStatementInsert(pSQL.getProperty(SQL_INSERT));
        setSQLStatementUpdate(pSQL.getProperty(SQL_UPDATE));
        setSQLStatementDelete(pSQL.getProperty(SQL_DELETE));
    }

    public String getStatement(String sKey) {
        // Returns null for a key the file does not define.
        return pSQL.getProperty(sKey);
    }

    /**
     * @param sqlStatementSelectAll
     *            The sqlStatementSelectAll to set.
     */
    public void setSqlStatementSelectAll(String sqlStatementSelectAll) {
        this.sqlStatementSelectAll = sqlStatementSelectAll;
    }

    /**
     * @return Returns the sqlStatementSelectAll.
     */
    public String getSqlStatementSelectAll() {
        return sqlStatementSelectAll;
    }

    /**
     * @param sqlStatementSelectOne
     *            The sqlStatementSelectOne to set.
     */
    public void setSqlStatementSelectOne(String sqlStatementSelectOne) {
        this.sqlStatementSelectOne = sqlStatementSelectOne;
    }

    /**
     * @return Returns the sqlStatementSelectOne.
     */
    public String getSqlStatementSelectOne() {
        return sqlStatementSelectOne;
    }

    /**
     * @param sQLStatementDelete
     *            The sQLStatementDelete to set.
     */
    public void setSQLStatementDelete(String sQLStatementDelete) {
        SQLStatementDelete = sQLStatementDelete;
    }

    /**
     * @return Returns the sQLStatementDelete.
     */
    public String getSQLStatementDelete() {
        return SQLStatementDelete;
    }

    /**
     * @param sQLStatementInsert
     *            The sQLStatementInsert to set.
     */
    public void setSQLStatementInsert(String sQLStatementInsert) {
        SQLStatementInsert = sQLStatementInsert;
    }

    /**
     * @return Returns the sQLStatementInsert.
     */
    public String getSQLStatementInsert() {
        return SQLStatementInsert;
    }

    /**
     * @param sQLStatementUpdate
     *            The sQLStatementUpdate to set.
     */
    public void setSQLStatementUpdate(String sQLStatementUpdate) {
        SQLStatementUpdate = sQLStatementUpdate;
    }

    /**
     * @return Returns the sQLStatementUpdate.
     */
    public String getSQLStatementUpdate() {
        return SQLStatementUpdate;
    }

}
