/*
 * Extends ModelObject with a settable Oracle row identifier string for each instance.
 */
package com.obvatro.lib.Model;

public abstract class OracleModelObject extends ModelObject {
	private String rowid;

	public void setRowId(String inrowid) {
		this.rowid = inrowid;
	}
	
	public String getRowId() {
		return this.rowid;
	}
}
