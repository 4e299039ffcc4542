/*
 * Doc is a model of the doc table, and its annotated fields map Id, Title and PageCount to
 * columns. Attribute access by index goes through fieldList, and the key is at index 0. Both
 * constructors and setTitle mark the object dirty, and it counts as empty while it has no id.
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.OracleModelObject;
import com.obvatro.lib.Model.annotations.DefaultMapper;
import com.obvatro.lib.Model.annotations.KeyField;
import com.obvatro.lib.Model.annotations.MOColumn;
import com.obvatro.lib.Model.annotations.ManagedDatabaseTable;

/**
 * An Oracle model, stored in table doc of the Oracle stand-in and found by its rowid.
 */
@ManagedDatabaseTable(tableName = "doc")
@DefaultMapper(mapperclass = DocMapper.class)
public class Doc extends OracleModelObject {
    @KeyField
    @MOColumn(fieldName = "Id", fieldType = Long.class, dbFieldName = "id")
    private Long id;
    @MOColumn(fieldName = "Title", fieldType = String.class, dbFieldName = "title")
    private String title;
    @MOColumn(fieldName = "PageCount", fieldType = Integer.class)
    private Integer pageCount;

    public Doc() {
    }

    public Doc(long id, String title, int pageCount) {
        this.id = id;
        this.pageCount = pageCount;
        setTitle(title);
    }

    public Object getId() { return id; }
    /**
     * Parses any value through its text, so Integer 5 and "5" both become 5L.
     */
    public void setId(Object newId) { id = Long.valueOf(newId.toString()); }
    public String getTitle() { return title; }
    public Integer getPageCount() { return pageCount; }

    public void setTitle(String title) {
        this.title = title;
        setDirty(true);
    }

    /**
     * The index picks a name from fieldList() and then reads the field by reflection.
     */
    public Object getAttribute(int fieldIndex) { return getAttribute(fieldList()[fieldIndex]); }
    public Object getAttribute(String fieldName) { return getReflectedFieldValue(fieldName); }
    public void setAttribute(int fieldIndex, Object value) { setAttribute(fieldList()[fieldIndex], value); }
    public void setAttribute(String fieldName, Object value) { setReflectedFieldValue(fieldName, value); }
    public int getKeyFieldIndex() { return 0; }
    public boolean isEmpty() { return id == null; }
}
