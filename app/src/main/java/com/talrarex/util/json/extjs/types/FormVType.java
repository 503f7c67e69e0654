package com.talrarex.util.json.extjs.types;

/**
 * An ExtJS validation type of a form field; its JSON form is the lower-case name, e.g. "email".
 */
public enum FormVType {
	ALPHA, ALPHANUM, EMAIL, URL
}
