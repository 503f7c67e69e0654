package com.valdador.pwfl.workflow.form.variablesetter.declaration;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Reads the variable setters declared on an activity and on its process.
 * Each extended attribute named VARIABLE_SETTER holds one declaration as JSON; they are read in attribute order, the process's after the activity's.
 */
@Component
public class VariableSetterReader {

	static final String ATTRIBUTE_NAME = "VARIABLE_SETTER";

	private final ObjectMapper objectMapper = new ObjectMapper()
			.configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public List<VariableSetterDeclaration> readFromExtendedAttributes(String[][] extAttrs, String[][] processExtAttrs) {
		List<VariableSetterDeclaration> declarations = new ArrayList<>();
		read(extAttrs, declarations);
		extAttrs = processExtAttrs;
		read(extAttrs, declarations);
		return declarations;
	}

	private void read(String[][] extAttrs, List<VariableSetterDeclaration> declarations) {
		if (extAttrs == null) {
			return;
		}
		for (String[] extAttr : extAttrs) {
			if (ATTRIBUTE_NAME.equals(extAttr[0])) {
				try {
					declarations.add(objectMapper.readValue(extAttr[1], VariableSetterDeclaration.class));
				} catch (IOException e) {
					throw new UncheckedIOException("Invalid " + ATTRIBUTE_NAME + " declaration: " + extAttr[1], e);
				}
			}
		}
	}

}
