/*
 * Form field holding a data-chooser configuration: a class name, a criteria list, mapping objects
 * and free-form custom keys. It is filled in one of two ways. The first is newline-separated
 * key=value text. The second is a declaration object, whose id goes into custom keys together with
 * the given variable, process and activity ids, and whose mappings become DCMapping objects. The
 * collection getters create empty containers on first use, so the constructors and the add methods
 * append without null checks.
 */
package com.valdador.pwfl.workflow.form.field;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.workflow.form.AbstractFormField;
import com.valdador.pwfl.workflow.form.FieldType;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.form.datachooser.declaration.MappingDeclaration;
import com.valdador.pwfl.workflow.process.ProcessDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public class DataChooser extends AbstractFormField {

	private String className;
	private List<String> criteria;
	private List<DCMapping> mappings;
	private Map<String, String> customKeys;

	public DataChooser() {
		type = FieldType.DataChooser;
	}

	public DataChooser(String definition, String variableId, ProcessDefinition pd, I18Nxpdl xpdl) {
		type = FieldType.DataChooser;
		// Each line is split on '='. With more than one '=' the value becomes empty, and a line
		// without '=' becomes a custom key with an empty value. For example, class=x.Y sets the
		// class name, mapping1=a;b adds a mapping, and size=10 is stored as a custom key.
		String[] lines = definition.split("\n");
		for (String line : lines) {
			String[] prop = line.split("=");
			String key = prop[0];
			String val = "";
			if (prop.length == 2)
				val = prop[1];
			// Keys must match exactly, except that any key starting with mapping qualifies;
			// repeated mappingN lines each add one mapping, in text order.
			if (key.equals("class"))
				setClassName(val);
			else if (key.equals("formCriteria"))
				setCriteria(val);
			else if (key.startsWith("mapping"))
				addMapping(val, variableId, pd, xpdl);
			else
				getCustomKeys().put(key, val);
		}
	}

	public DataChooser(DataChooserDeclaration declaration, String variableId, String processId, String activityId,
			ProcessDefinition pd, I18Nxpdl xpdl) {
		type = FieldType.DataChooser;
		// Four entries are stored under fixed key names; the mappings are resolved only after they
		// are stored.
		getCustomKeys().put("componentId", declaration.getId());
		getCustomKeys().put("variableId", variableId);
		getCustomKeys().put("processId", processId);
		getCustomKeys().put("activityId", activityId);
		resolveMappings(declaration.getMappings(), variableId, pd, xpdl);
	}

	/**
	 * The resulting mapping order follows the iteration order of the given map's key set.
	 */
	private void resolveMappings(Map<String, MappingDeclaration> mappings, String variableId, ProcessDefinition pd,
			I18Nxpdl xpdl) {
		Set<String> keys = mappings.keySet();
		for (String mappingId : keys) {
			this.addMapping(mappingId, mappings.get(mappingId), variableId, pd, xpdl);
		}
	}

	@Override
	public String toString() {
		return "TextField [getVariableName()=" + getVariableName() + ", isRequired()=" + isRequired() + ", isReadOnly()="
				+ isReadOnly() + ", getType()=" + getType() + ", getVariableId()=" + getVariableId() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + "]";
	}

	/**
	 * Does nothing, so extended attributes never alter this field's configuration through this
	 * hook.
	 */
	@Override
	public void readSpecificAttributes(ExtendedAttributes extendedAttributes) {

	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className
	 *            the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the criteria
	 */
	public List<String> getCriteria() {
		// Creates an empty list on first access, so callers never receive null.
		if (criteria == null)
			criteria = new ArrayList<String>();
		return criteria;
	}

	/**
	 * @param criteria
	 *            the criteria to set
	 */
	public void setCriteria(List<String> criteria) {
		this.criteria = criteria;
	}

	/**
	 * @param criteriaString
	 *            criteria separated by ';'
	 */
	public void setCriteria(String criteriaString) {
		// Arrays.asList returns a fixed-size list, so a later add through getCriteria() throws
		// UnsupportedOperationException. Trailing empty parts are dropped, so a;b; yields [a, b].
		criteria = Arrays.asList(criteriaString.split(";"));

	}

	/**
	 * @return the mappings
	 */
	public List<DCMapping> getMappings() {
		// Creates an empty list on first access so both addMapping overloads can append directly.
		if (mappings == null)
			mappings = new ArrayList<DCMapping>();
		return mappings;
	}

	/**
	 * @param mappings
	 *            the mappings to set
	 */
	public void setMappings(List<DCMapping> mappings) {
		this.mappings = mappings;
	}

	private void addMapping(String mappingId, MappingDeclaration mapping, String variableId, ProcessDefinition pd,
			I18Nxpdl xpdl) {
		this.getMappings().add(new DCMapping(mappingId, mapping, variableId, pd, xpdl));

	}

	private void addMapping(String val, String variableId, ProcessDefinition pd, I18Nxpdl xpdl) {
		// The limit of 4 yields at most four parts, leaving further semicolons inside the last
		// one; for example, a;b;c;d;e gives [a, b, c, d;e].
		this.getMappings().add(new DCMapping(val.split(";", 4), variableId, pd, xpdl));
	}

	/**
	 * @return the customKeys
	 */
	public Map<String, String> getCustomKeys() {
		// Creates the map on first access; both constructors depend on this to store entries
		// without a null check.
		if (customKeys == null) {
			customKeys = new HashMap<String, String>();
		}
		return customKeys;
	}

	/**
	 * @param customKeys
	 *            the customKeys to set
	 */
	public void setCustomKeys(Map<String, String> customKeys) {
		this.customKeys = customKeys;
	}

}
