/*
 * Lists three ways to identify a model object: row id, integer primary key or object.
 */
package com.obvatro.lib.Model.annotations;

public enum EnumModelObjectIdentifyBy {
	ROWID,
	INTEGER_PRIMARY_KEY,
	OBJECT
;
}
