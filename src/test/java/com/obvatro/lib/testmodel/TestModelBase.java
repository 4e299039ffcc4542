/*
 * Gives model classes a Long key reported at index 0 and reads and writes attributes by
 * reflection, with index-based access mapped to names through fieldList().
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.annotations.KeyField;
import com.obvatro.lib.Model.annotations.MOColumn;

/**
 * The plumbing a user's model classes share: a Long key and attributes read by field name.
 */
public abstract class TestModelBase extends ModelObject {
    @KeyField
    @MOColumn(fieldName = "Id", fieldType = Long.class, dbFieldName = "id")
    private Long id;

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public void setId(Object newId) {
        // Converts through the string form, so an Integer 7 or the string "7" both become 7L; text
        // that is not a whole number throws NumberFormatException.
        id = newId == null ? null : Long.valueOf(newId.toString());
    }

    @Override
    public Object getAttribute(int fieldIndex) {
        return getAttribute(fieldList()[fieldIndex]);
    }

    @Override
    public Object getAttribute(String fieldName) {
        return getReflectedFieldValue(fieldName);
    }

    @Override
    public void setAttribute(int fieldIndex, Object value) {
        setAttribute(fieldList()[fieldIndex], value);
    }

    @Override
    public void setAttribute(String fieldName, Object value) {
        setReflectedFieldValue(fieldName, value);
    }

    @Override
    public int getKeyFieldIndex() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // An object counts as empty only while it has no id.
        return id == null;
    }

    /** Records a changed value and marks the object dirty. */
    protected void changed(String fieldName, Object oldValue, Object newValue) {
        if (valueChanged(oldValue, newValue)) {
            // String.valueOf stores a null new value as the text "null".
            changedFields.put(fieldName, String.valueOf(newValue));
            setDirty(true);
        }
    }
}
