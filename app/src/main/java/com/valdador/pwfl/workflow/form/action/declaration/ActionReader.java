package com.valdador.pwfl.workflow.form.action.declaration;

import com.valdador.pwfl.workflow.form.DeclarationReader;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Reads the actions (buttons) declared on an activity.
 * Each extended attribute named ACTION holds one declaration as JSON; they are read in attribute order.
 */
@Component
public class ActionReader {

	static final String ATTRIBUTE_NAME = "ACTION";

	public List<ActionDeclaration> readFromExtendedAttributes(String[][] extAttrs) {
		return DeclarationReader.read(ATTRIBUTE_NAME, ActionDeclaration.class, extAttrs);
	}

}
