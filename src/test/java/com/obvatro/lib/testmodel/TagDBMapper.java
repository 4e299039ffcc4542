/*
 * Maps Tag rows for MySQL: load rebuilds a Tag marked as not new from the label and id columns,
 * and fillStatement binds the label and, for updates only, the id.
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.annotations.DMLQueries;
import com.obvatro.lib.Model.annotations.ManagedModelObject;
import com.obvatro.lib.db.MySQLDBMapper;

import java.sql.CallableStatement;
import java.sql.ResultSet;

/**
 * A MySQL mapper: the database generates the ids.
 */
@ManagedModelObject(modelClass = Tag.class)
@DMLQueries(
        insert = "insert into tag (label) values (?)",
        update = "update tag set label=? where id=?",
        delete = "delete from tag where id=?",
        selectone = "select id, label from tag where id=?",
        selectall = "select id, label from tag",
        pagingSelect = "select id, label from tag {criteria} order by id limit {pageSize} offset {offset}")
public class TagDBMapper extends MySQLDBMapper {

    @Override
    public ModelObject load(Object rs) {
        try {
            // The constructor runs setLabel, so the label is recorded through changed() before the
            // id is set.
            Tag tag = new Tag(((ResultSet) rs).getString("label"));
            tag.setId(((ResultSet) rs).getLong("id"));
            tag.setNew(false);
            return tag;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void fillStatement(ModelObject mo, CallableStatement stmt, boolean isInsert) throws Exception {
        stmt.setString(1, ((Tag) mo).getLabel());
        // The insert has one parameter and names no id column, while the update takes the id as
        // its second.
        if (!isInsert) {
            stmt.setObject(2, mo.getId());
        }
    }
}
