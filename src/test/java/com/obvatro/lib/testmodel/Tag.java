/*
 * Defines a tag model whose only own column, Label, is reported through changed() before it is
 * stored, so both the constructor and setLabel record the change.
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.annotations.MOColumn;
import com.obvatro.lib.Model.annotations.ManagedDatabaseTable;

/**
 * A model without @DefaultMapper: TagDBMapper is found by its name.
 */
@ManagedDatabaseTable(tableName = "tag")
public class Tag extends TestModelBase {
    @MOColumn(fieldName = "Label", fieldType = String.class, dbFieldName = "label")
    private String label;

    public Tag() {
    }

    public Tag(String label) {
        setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        changed("Label", this.label, label);
        this.label = label;
    }
}
