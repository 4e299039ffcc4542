/*
 * Maps Item with statements taken from the resource sql/item.properties, handing row reading and
 * parameter binding to a private ItemMapper, so those statements must take their parameters in
 * ItemMapper's order: name, qty, the four audit values, then id.
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.annotations.ManagedModelObject;
import com.obvatro.lib.db.DBMapper;

import java.sql.CallableStatement;

/**
 * Item mapped with the SQL of the resource sql/item.properties.
 */
@ManagedModelObject(modelClass = Item.class)
public class ItemFileMapper extends DBMapper {
    private final ItemMapper columns = new ItemMapper();

    @Override
    public String getSQLStatementsPropetyFile() {
        return "sql/item.properties";
    }

    @Override
    public ModelObject load(Object rs) {
        return columns.load(rs);
    }

    @Override
    public void fillStatement(ModelObject mo, CallableStatement stmt, boolean isInsert) throws Exception {
        columns.fillStatement(mo, stmt, isInsert);
    }
}
