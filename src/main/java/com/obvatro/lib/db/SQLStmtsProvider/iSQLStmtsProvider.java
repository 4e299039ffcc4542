package com.obvatro.lib.db.SQLStmtsProvider;

/**
 * Contract for a source of named SQL statements. The five getter and setter pairs mirror the keys
 * that loadSQLStatements reads.
 */
public interface iSQLStmtsProvider {
    /**
     * Declared to throw Exception. SQLStatementsProvider throws only the unchecked
     * IllegalStateException.
     */
    public abstract void loadSQLStatements(String sqlFile) throws Exception;

    /**
     * @param sqlStatementSelectAll
     *            the sqlStatementSelectAll to set
     */
    public void setSqlStatementSelectAll(String sqlStatementSelectAll);

    /**
     * @return the sqlStatementSelectAll
     */
    public String getSqlStatementSelectAll();

    /**
     * @param sqlStatementSelectOne
     *            the sqlStatementSelectOne to set
     */
    public void setSqlStatementSelectOne(String sqlStatementSelectOne);

    /**
     * @return the sqlStatementSelectOne
     */
    public String getSqlStatementSelectOne();

    /**
     * @param sQLStatementDelete
     *            the sQLStatementDelete to set
     */
    public void setSQLStatementDelete(String sQLStatementDelete);

    /**
     * @return the sQLStatementDelete
     */
    public String getSQLStatementDelete();

    /**
     * @param sQLStatementInsert
     *            the sQLStatementInsert to set
     */
    public void setSQLStatementInsert(String sQLStatementInsert);

    /**
     * @return the sQLStatementInsert
     */
    public String getSQLStatementInsert();

    /**
     * @param sQLStatementUpdate
     *            the sQLStatementUpdate to set
     */
    public void setSQLStatementUpdate(String sQLStatementUpdate);

    /**
     * @return the sQLStatementUpdate
     */
    public String getSQLStatementUpdate();
}
