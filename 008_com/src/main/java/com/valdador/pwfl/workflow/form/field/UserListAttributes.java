/*
 * Constant holder for a user list chooser field; it is abstract, has only static members and is
 * never instantiated directly.
 */
package com.valdador.pwfl.workflow.form.field;

public abstract class UserListAttributes {
	public static final String CLASS_FULL_NAME = "com.talrarex.util.workflowData.GetFormValues";
	public static final String[] CUSTOM_KEYS_KEYS = new String[] { "sVariableExtendedAttributeValue",
			"sActivityExtendedAttributeValue", "sUserName", "sWorkflowVariableId", "sWorkflowVariableValue",
			"sProcessId", "sActivityId" };
	/**
	 * Parallel to CHOOSER_ELEMENT_NAMES by index; the third entry, the user id, has an empty name
	 * and is also DISPLAY_VALUE_FIELD.
	 */
	public static final String[] CHOOSER_ELEMENT_IDS = new String[] { "FIELD_DATA_LAST_NAME", "FIELD_DATA_FIRST_NAME",
			"FIELD_DATA_USER_ID" };
	public static final String[] CHOOSER_ELEMENT_NAMES = new String[] { "Nazwisko", "Imie", "" };
	public static final String DISPLAY_VALUE_FIELD = "FIELD_DATA_USER_ID";
	public static final String S_QUERY_CRITERIA_KEY = "GetDataChooserContentServlet_parameter_query";
}
