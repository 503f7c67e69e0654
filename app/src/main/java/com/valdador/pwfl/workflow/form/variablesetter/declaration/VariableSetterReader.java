package com.valdador.pwfl.workflow.form.variablesetter.declaration;

import com.valdador.pwfl.workflow.form.DeclarationReader;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Reads the variable setters declared on an activity and on its process.
 * Each extended attribute named VARIABLE_SETTER holds one declaration as JSON; they are read in attribute order, the process's after the activity's.
 */
@Component
public class VariableSetterReader {

	static final String ATTRIBUTE_NAME = "VARIABLE_SETTER";

	public List<VariableSetterDeclaration> readFromExtendedAttributes(String[][] extAttrs, String[][] processExtAttrs) {
		return DeclarationReader.read(ATTRIBUTE_NAME, VariableSetterDeclaration.class, extAttrs, processExtAttrs);
	}

}
