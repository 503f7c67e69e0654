/*
 * Converts a map of submitted values, each a String array, into VariableListForm entries for an
 * activity. Keys are sorted by prefix into grid columns, acceptance checks, defaults and plain
 * update variables. Reserved request parameters, keys starting with "#" and variables the activity
 * marks as view-only are left out. After the map is walked, acceptance checks defined on the
 * activity but missing from the submission are appended as well. Every entry is made through the
 * public three-argument build.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrarex.struts.form.VariableListForm;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

@Builder("variableListFormBuilder")
public class VariableListFormBuilderImpl implements VariableListFormBuilder {
	
	/**
	 * These names are the form's own request parameters; isBaseVariable compares keys against them
	 * ignoring case and keeps them out of the list.
	 */
	private static final String PROCESS_ID_PARAM_NAME = "processId";
	private static final String ACTIVITY_ID_PARAM_NAME = "activityId";
	private static final String ACTION_NAME_PARAM_NAME = "actionName";
	private static final String PASSWORD_PARAM_NAME = "password";
	private static final String TEMPLATE_ID_PARAM_NAME = "templateId";
	private static final String DOCUMENT_CLASS_ID_PARAM_NAME = "docclassId";
	private static final String CHECK_FORM_PARAM_NAME = "checkForm";
	private static final String VARIABLE_SET = "VARIABLE_SET";
	private static final String CHECK_ACCEPTATION = "CHECK_ACCEPTATION";
	private static final String SET_DEFAULT = "SET_DEFAULT";
	private static final String VALUE = "VALUE";
	private static final String NON_VARIABLE_PREFIX = "#";
	
	@Override
	public List<VariableListForm> build(Activity activity, Map<?, ?> variables) {
		List<VariableListForm> variablesListForms = new ArrayList<>();
		ExtendedAttributes extAttrs = activity.getExtendedAttributes();
		// The map must still be non-null: this check guards only the loop, and the missing-check
		// pass below reads the map's entries directly.
		if (!MapUtils.isEmpty(variables)) {
			for (Object variable : variables.keySet()) {
				String variableId = (String) variable;
				// The prefix tests run in this order, and each match ends that key's handling with
				// continue. A key that matches none falls through to the base test, which drops
				// only the reserved names.
				if (!StringUtils.startsWith(variableId, NON_VARIABLE_PREFIX) && !isVariableToView(extAttrs, variableId)) {
					if (isVariableSetVariable(variableId)) {
						variablesListForms.addAll(buildGridVariables(variables, variableId));
						continue;
					}
					if (isCheckAcceptation(variableId)) {
						variablesListForms.add(buildCheckAcceptationVariable(variables, variableId));
						continue;
					}
					if (isSetDefault(variableId)) {
						variablesListForms.add(buildSetDefaultVariable(variables, variableId));
						continue;
					}
					if (isBaseVariable(variableId)) {
						variablesListForms.add(buildBaseVariable(variables, variableId));
					}
				}
			}
		}
		variablesListForms.addAll(buildNotExistingCheckAcceptations(activity, variables));
		return variablesListForms;
	}
	
	/**
	 * The activity's CHECK_ACCEPTATION values have their line endings normalized to CRLF, so both
	 * a lone \n and an existing \r\n end as \r\n. Each normalized value that was not submitted
	 * becomes an entry.
	 */
	private List<VariableListForm> buildNotExistingCheckAcceptations(Activity activity, Map<?, ?> variables) {
		List<String> checkAcceptations = getCheckAcceptationsValuesFromVariables(variables);
		List<ExtendedAttribute> activityExtendedAttributes = activity.getExtendedAttributes().toElements();
		return activityExtendedAttributes.stream()
				.filter(extendedAttribute -> CHECK_ACCEPTATION.equals(extendedAttribute.getName()))
				.map(extendedAttribute -> extendedAttribute.getVValue().replace("\r\n", "\n").replace("\n", "\r\n"))
				.filter(extendedAttributeValue -> !checkAcceptations.contains(extendedAttributeValue))
				.map(extendedAttributeValue -> buildCheckAcceptationVariableValue(extendedAttributeValue))
				.collect(Collectors.toList());
	}
	
	/**
	 * Collects the first element of the value array for every check_acceptation_ key.
	 */
	private List<String> getCheckAcceptationsValuesFromVariables(Map<?, ?> variables) {
		return variables.entrySet().stream()
				.filter(entry -> isCheckAcceptation((String) entry.getKey()))
				.map(entry -> ((String[]) entry.getValue())[0])
				.collect(Collectors.toList());
	}
	
	private boolean isVariableSetVariable(String variableId) {
		return variableId.startsWith("variable_set_");
	}

	private boolean isCheckAcceptation(String variableId) {
		return variableId.startsWith("check_acceptation_");
	}
	
	private boolean isSetDefault(String variableId) {
		return variableId.startsWith("set_default_");
	}

	private boolean isBaseVariable(String variableId) {
		if (variableId.equalsIgnoreCase(PROCESS_ID_PARAM_NAME) || variableId.equalsIgnoreCase(ACTIVITY_ID_PARAM_NAME)
				|| variableId.equalsIgnoreCase(ACTION_NAME_PARAM_NAME) || variableId.equalsIgnoreCase(PASSWORD_PARAM_NAME)
				|| variableId.equalsIgnoreCase(TEMPLATE_ID_PARAM_NAME) || variableId.equalsIgnoreCase(DOCUMENT_CLASS_ID_PARAM_NAME)
				|| variableId.equalsIgnoreCase(CHECK_FORM_PARAM_NAME)) {
			return false;
		}
		return true;
	}

	/**
	 * The joined value is parsed as a JSON array of string maps, one map per grid row; a missing
	 * value or an empty array adds nothing.
	 */
	private List<VariableListForm> buildGridVariables(Map<?, ?> variables, String variableId) {
		List<VariableListForm> gridVariables = new ArrayList<>();
		String variableValue = buildVariableValue(variables, variableId);
		Gson gson = new GsonBuilder().create();
		List<Map<String, String>> records = gson.fromJson(variableValue, new TypeToken<List<HashMap<String, String>>>() {}.getType());
		if (CollectionUtils.isNotEmpty(records)) {
			gridVariables.addAll(buildGridVariables(records));
		}
		return gridVariables;
	}
	
	private String buildVariableValue(Map<?, ?> variables, String variableId) {
		// Multiple values are joined with commas, e.g. {"a","b"} becomes "a,b"; a key with no
		// entry gives null.
		String[] variableValues = (String[]) variables.get(variableId);
		return StringUtils.join(variableValues, ",");
	}
	
	/**
	 * Column ids come from the first record only. Each column becomes one VARIABLE_SET entry
	 * listing its values across all records, joined by ";". Example: [{a:1,b:2},{a:3,b:4}] gives a
	 * = "1;3" and b = "2;4"; a record lacking a column leaves an empty slot.
	 */
	private List<VariableListForm> buildGridVariables(List<Map<String, String>> records) {
		List<VariableListForm> gridVariables = new ArrayList<>();
		Map<String, String> firstRecord = records.get(0);
		for (String gridVariableId : firstRecord.keySet()) {
			List<String> gridVariableValues = new ArrayList<>();
			for (Map<String, String> record : records) {
				gridVariableValues.add(record.get(gridVariableId));
			}
			gridVariables.add(build(VARIABLE_SET, gridVariableId, StringUtils.join(gridVariableValues, ";")));
		}
		return gridVariables;
	}
	
	/**
	 * The submitted value becomes the entry's id and the fixed text VALUE its value, the same
	 * shape used for checks taken from the activity.
	 */
	private VariableListForm buildCheckAcceptationVariable(Map<?, ?> variables, String variableId) {
		String variableValue = buildVariableValue(variables, variableId);
		return buildCheckAcceptationVariableValue(variableValue);
	}
	
	private VariableListForm buildCheckAcceptationVariableValue(String variableValue) {
		return build(CHECK_ACCEPTATION, variableValue, VALUE);
	}
	
	/**
	 * Same shape as an acceptance check: the submitted value is the id and VALUE is the value.
	 */
	private VariableListForm buildSetDefaultVariable(Map<?, ?> variables, String variableId) {
		String variableValue = buildVariableValue(variables, variableId);
		return build(SET_DEFAULT, variableValue, VALUE);
	}
	
	/**
	 * Plain variables keep their own key as the id and take the name of VariableToProcess_UPDATE
	 * as their type.
	 */
	private VariableListForm buildBaseVariable(Map<?, ?> variables, String variableId) {
		String variableValue = buildVariableValue(variables, variableId);
		return build(XpdlExtendedAttribute.VariableToProcess_UPDATE.name(), variableId, variableValue);
	}
	
	/**
	 * True when the activity has a VariableToProcess_VIEW attribute for this id; build skips such
	 * variables.
	 */
	private Boolean isVariableToView(ExtendedAttributes extAttrs, String variableId) {
		return ExtAttrUtils.hasExtAttr(extAttrs, XpdlExtendedAttribute.VariableToProcess_VIEW.name(), variableId);
	}
	
	/**
	 * The id doubles as the name, the subtype is empty and every entry is marked local.
	 */
	@Override
	public VariableListForm build(String variableType, String variableId, String variableValue) {
		VariableListForm variableListForm = new VariableListForm();
		variableListForm.setVarID(variableId);
		variableListForm.setVarName(variableId);
		variableListForm.setVarValue(variableValue);
		variableListForm.setVarSubType("");
		variableListForm.setVarType(variableType);
		variableListForm.setLocal(true);
		return variableListForm;
	}
}
