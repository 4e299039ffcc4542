/*
 * Defines an audited model for the item table whose Name and Qty setters report each change
 * through changed() before storing the value, so the base class can track dirty fields, while the
 * four audit fields are plain fields that record nothing. Child and parent links go through
 * addChild and addParent under the keys "parts" and "owner", and copy() builds a fresh Item from
 * only the id, name and qty.
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.IAuditable;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.ModelObjectList;
import com.obvatro.lib.Model.annotations.DefaultMapper;
import com.obvatro.lib.Model.annotations.MOColumn;
import com.obvatro.lib.Model.annotations.ManagedDatabaseTable;
import com.obvatro.lib.Model.annotations.ModelSaveHandler;

import java.util.Date;

/**
 * A model a user would write: table item, mapped by ItemMapper, audited.
 */
@ManagedDatabaseTable(tableName = "item")
@DefaultMapper(mapperclass = ItemMapper.class)
@ModelSaveHandler(saveHandlerClassName = "com.obvatro.lib.testmodel.RecordingSaveHandler")
public class Item extends TestModelBase implements IAuditable {
    @MOColumn(fieldName = "Name", fieldType = String.class, dbFieldName = "name")
    private String name;
    @MOColumn(fieldName = "Qty", fieldType = Integer.class, dbFieldName = "qty")
    private Integer qty;
    private Date createDate;
    private String createUser;
    private Date updateDate;
    private String updateUser;

    public Item() {
    }

    /**
     * Goes through setName, so changed() runs and the new Item can start out with Name recorded as
     * changed.
     */
    public Item(long id, String name) {
        setId(id);
        setName(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // changed() must run before the assignment, because it compares the old field value with
        // the new one.
        changed("Name", this.name, name);
        this.name = name;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        changed("Qty", this.qty, qty);
        this.qty = qty;
    }

    public ModelObjectList<Item> getParts() {
        // Reads the child that setParts stored under the same "parts" key and casts it without a
        // check.
        return (ModelObjectList<Item>) getChildren().get("parts");
    }

    public void setParts(ModelObjectList<Item> parts) {
        addChild(parts, "parts");
    }

    public void setOwner(Item owner) {
        addParent(owner, "owner");
    }

    @Override
    public ModelObject copy() {
        Item copy = new Item();
        copy.setId(getId());
        // The fields are assigned directly rather than through the setters, so the copy gets no
        // change records for Name or Qty.
        copy.name = name;
        copy.qty = qty;
        return copy;
    }

    public Date getCreateDate() { return createDate; }
    public void setCreateDate(Date createDate) { this.createDate = createDate; }
    public String getCreateUser() { return createUser; }
    public void setCreateUser(String createUser) { this.createUser = createUser; }
    public Date getUpdateDate() { return updateDate; }
    public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
    public String getUpdateUser() { return updateUser; }
    public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
}
