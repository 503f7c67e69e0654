package com.talrarex.util.json.extjs.types;

/**
 * The ExtJS xtype of a grid column; its JSON form is the lower-case name, e.g. "datecolumn".
 */
public enum ColumnXType {
	GRIDCOLUMN, NUMBERCOLUMN, DATECOLUMN
}
