package com.valdador.pwfl.workflow.form.validator.declaration;

import com.valdador.pwfl.workflow.form.DeclarationReader;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Reads the validators declared on an activity and on its process.
 * Each extended attribute named VALIDATOR holds one declaration as JSON; they are read in attribute order, the process's after the activity's.
 */
@Component
public class ValidatorReader {

	static final String ATTRIBUTE_NAME = "VALIDATOR";

	public List<ValidatorDeclaration> readFromExtendedAttributes(String[][] extAttrs, String[][] processExtAttrs) {
		return DeclarationReader.read(ATTRIBUTE_NAME, ValidatorDeclaration.class, extAttrs, processExtAttrs);
	}

}
