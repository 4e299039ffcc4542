/*
 * Holds the settings of a sort: a database column, a lookup table and the direction. The empty
 * constructor leaves both strings null and sortAscending false until the setters run; the other
 * constructor sets all three at once.
 */
package com.obvatro.lib.Model;

public class SortOptions {
	private String dbSortColumn;
	private String lookupTable;
	private boolean sortAscending;
	
	public SortOptions() {
		super();
	}
	public SortOptions(String dbSortColumn, String lookupTable, boolean sortAscending) {
		super();
		this.dbSortColumn = dbSortColumn;
		this.lookupTable = lookupTable;
		this.sortAscending = sortAscending;
	}
	
	public String getLookupTable() {
		return lookupTable;
	}
	public void setLookupTable(String lookupTable) {
		this.lookupTable = lookupTable;
	}
	public boolean getSortAscending() {
		return sortAscending;
	}
	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}
	
	public String getDbSortColumn() {
		return dbSortColumn;
	}
	public void setDbSortColumn(String dbSortColumn) {
		this.dbSortColumn = dbSortColumn;
	}
}
