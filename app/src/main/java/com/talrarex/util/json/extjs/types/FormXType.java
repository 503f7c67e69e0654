package com.talrarex.util.json.extjs.types;

/**
 * The ExtJS xtype of a form field; its JSON form is the lower-case name, e.g. "numberfield".
 */
public enum FormXType {
	TEXTFIELD, TEXTAREA, DATEFIELD, NUMBERFIELD, RADIO, COMBO
}
