package com.talrarex.util.dcValidator;

import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A data chooser value of a submitted form, with what is needed to ask the chooser whether it
 * offers that value: its class, criteria, mappings and, for a variable set, the row.
 */
@Getter
@Setter
public class DataChooserToValidate {

	private String name;
	private String servlet;
	private String value;
	private String processId;
	private String activityId;
	private String rootMapping;
	private String rowNr;
	private String variableSetTitle;
	private Map<String, String> criteria;
	private Map<String, Mapping> mappings;
	private Map<String, String> customKeys;
	private DataChooserDeclaration componentDeclaration;
	private Map<String, Variable> activityContextMap;

	/**
	 * A chooser in a variable set is validated per row, so it carries a row number.
	 */
	public boolean isVariableSetDC() {
		return rowNr != null;
	}

}
