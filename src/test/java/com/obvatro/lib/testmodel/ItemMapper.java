/*
 * Maps Item rows to objects and back on MySQL. load reads one ResultSet row into an Item marked as
 * not new, fillStatement binds seven parameters that fit both the insert and the update, and
 * fillCheckDuplicateStatement binds the duplicate-name query. Ids are bound like any other column,
 * so the caller must set them.
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.annotations.DMLQueries;
import com.obvatro.lib.Model.annotations.ManagedModelObject;
import com.obvatro.lib.db.DBMapper;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The mapper a user writes for Item on MySQL; the caller gives the ids.
 */
@ManagedModelObject(modelClass = Item.class)
@DMLQueries(
        insert = "insert into item (name, qty, create_date, create_user, update_date, update_user, id) values (?,?,?,?,?,?,?)",
        update = "update item set name=?, qty=?, create_date=?, create_user=?, update_date=?, update_user=? where id=?",
        delete = "delete from item where id=?",
        selectone = ItemMapper.SELECT + " where id=?",
        selectall = ItemMapper.SELECT,
        checkDuplicate = "select count(*) from item where name=? and id<>?",
        pagingSelect = "select * from (select i.*, row_number() over (order by i.id) rn from item i {criteria}) p"
                + " where rn > {pageNumber}*{pageSize} and rn <= ({pageNumber}+1)*{pageSize} order by rn")
public class ItemMapper extends DBMapper {
    /**
     * The column order here fixes the indexes used in load: id 1, name 2, qty 3, create_date 4,
     * create_user 5, update_date 6, update_user 7.
     */
    static final String SELECT = "select id, name, qty, create_date, create_user, update_date, update_user from item";

    @Override
    public ModelObject load(Object rs) {
        try {
            ResultSet r = (ResultSet) rs;
            Item item = new Item();
            item.setId(r.getLong("id"));
            item.setName(r.getString("name"));
            // Indexes 3, 4 and 6 refer to qty, create_date and update_date in the SELECT column
            // order, so that order and these numbers must change together.
            item.setQty(readInt(r, 3));
            item.setCreateDate(readTimeStamp(r, 4));
            item.setCreateUser(r.getString("create_user"));
            item.setUpdateDate(readTimeStamp(r, 6));
            item.setUpdateUser(r.getString("update_user"));
            item.setNew(false);
            return item;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void fillStatement(ModelObject mo, CallableStatement stmt, boolean isInsert) throws Exception {
        Item item = (Item) mo;
        stmt.setString(1, item.getName());
        stmt.setObject(2, item.getQty());
        stmt.setTimestamp(3, timestamp(item.getCreateDate()));
        stmt.setString(4, item.getCreateUser());
        stmt.setTimestamp(5, timestamp(item.getUpdateDate()));
        stmt.setString(6, item.getUpdateUser());
        // Insert and update both put id last, as parameter 7, so one binding serves both and
        // isInsert is not needed.
        stmt.setObject(7, item.getId());
    }

    @Override
    protected void fillCheckDuplicateStatement(ModelObject mo, CallableStatement stmt) throws Exception {
        stmt.setString(1, ((Item) mo).getName());
        // The query counts rows with the same name but another id, so an item is not counted
        // against its own row.
        stmt.setObject(2, mo.getId());
    }

    static Timestamp timestamp(Date date) {
        // Keeps the milliseconds of the date, and a null date stays null.
        return date == null ? null : new Timestamp(date.getTime());
    }
}
