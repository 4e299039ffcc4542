/*
 * Builds Doc objects from result rows and binds Doc values into statements. The insert and
 * rowid-update SQL both place title and page count first and the key last, so fillStatement binds
 * the same three positions for either case. Rows loaded here carry their rowid and are not new,
 * which sends the next save to an update.
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.annotations.DMLQueries;
import com.obvatro.lib.Model.annotations.ManagedModelObject;
import com.obvatro.lib.db.OracleDBMapper;

import java.sql.CallableStatement;
import java.sql.ResultSet;

/**
 * The Oracle mapper of Doc: updates and deletes by rowid.
 */
@ManagedModelObject(modelClass = Doc.class)
@DMLQueries(
        insert = "insert into doc (title, page_count, id) values (?, ?, ?)",
        update = "update doc set title = ?, page_count = ? where id = ?",
        updateRowid = "update doc set title = ?, page_count = ? where rowid = ?",
        delete = "delete from doc where id = :1",
        deleteRowid = "delete from doc where rowid = :1 and id = :2",
        selectone = "select rowid, id, title, page_count from doc where id = :1",
        selectall = "select rowid, id, title, page_count from doc")
public class DocMapper extends OracleDBMapper {

    @Override
    public ModelObject load(Object rs) {
        try {
            ResultSet r = (ResultSet) rs;
            Doc doc = new Doc(r.getLong("id"), r.getString("title"), r.getInt("page_count"));
            doc.setRowId(r.getString("rowid"));
            doc.setNew(false);
            return doc;
        } catch (Exception ex) {
            // load cannot throw checked exceptions, so SQL errors are wrapped.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void fillStatement(ModelObject mo, CallableStatement stmt, boolean isInsert) throws Exception {
        Doc doc = (Doc) mo;
        stmt.setString(1, doc.getTitle());
        stmt.setObject(2, doc.getPageCount());
        // Position 3 takes the id on insert and the rowid otherwise, which matches the updateRowid
        // statement.
        stmt.setObject(3, isInsert ? doc.getId() : doc.getRowId());
    }
}
