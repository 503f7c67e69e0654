/*
 * Lists recognised XPDL extended attribute names; the constant names double as attribute names,
 * since name() is passed to attribute lookups as in VariableType.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum XpdlExtendedAttribute {
	HTML_TAG, VariableToProcess_VIEW, VariableToProcess_UPDATE, VariableToProcess_HIDDEN, VariableToProcess_ROLEUSERS, DATA_CHOOSER, 
	AssignToNewPerformer, SET_DEFAULT, CHECK_ACCEPTATION, MESSAGE_VARIABLE, Condition, AUTO_UPDATE, AUTO_COMPLETE,
	ACTIONBUTTON, HTTP_LINK, ACTION_ACCEPT_BUTTON, GENERATE_PDF_BUTTON, ADD_FILE_BUTTON, BARCODE_PRINT,
	ADDITIONAL_JS_CHECK, PRE_JS, VARIABLE_SET, VARIABLE_SET_VIEW, DT_BUTTON, CHECK_APPENDICES, JaWE_GRAPH_PARTICIPANT_ID, JaWE_GRAPH_OFFSET,
	UNSUPPORTED;
	
	/**
	 * Any unmatched or null name maps to UNSUPPORTED, since catching Exception also covers the
	 * NullPointerException valueOf throws on null.
	 */
	public static XpdlExtendedAttribute getAttribute(String attributeName) {
		try {
			return valueOf(attributeName);
		} catch (Exception exception) {
			return XpdlExtendedAttribute.UNSUPPORTED;
		}
	}
}
