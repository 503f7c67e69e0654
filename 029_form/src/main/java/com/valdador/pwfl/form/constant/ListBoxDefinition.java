/*
 * Fully qualified name of a class that supplies list box values, together with the custom key
 * names.
 */
package com.valdador.pwfl.form.constant;

public final class ListBoxDefinition {

	public static final String CLASS_FULL_NAME = "com.talrarex.util.workflowData.GetFormValues";
	
	/**
	 * Seven key names, each starting with s.
	 */
	public static final String[] CUSTOM_KEYS_KEYS = {"sVariableExtendedAttributeValue",
			"sActivityExtendedAttributeValue",
			"sUserName",
			"sWorkflowVariableId",
			"sWorkflowVariableValue",
			"sProcessId",
			"sActivityId"
	};
	
	private ListBoxDefinition() {		
	}
}
