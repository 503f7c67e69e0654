package com.valdador.pwfl.workflow.form.action.declaration;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Reads the actions (buttons) declared on an activity.
 * Each extended attribute named ACTION holds one declaration as JSON; they are read in attribute order.
 */
@Component
public class ActionReader {

	static final String ATTRIBUTE_NAME = "ACTION";

	private final ObjectMapper objectMapper = new ObjectMapper()
			.configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public List<ActionDeclaration> readFromExtendedAttributes(String[][] extAttrs) {
		List<ActionDeclaration> declarations = new ArrayList<>();
		read(extAttrs, declarations);
		return declarations;
	}

	private void read(String[][] extAttrs, List<ActionDeclaration> declarations) {
		if (extAttrs == null) {
			return;
		}
		for (String[] extAttr : extAttrs) {
			if (ATTRIBUTE_NAME.equals(extAttr[0])) {
				try {
					declarations.add(objectMapper.readValue(extAttr[1], ActionDeclaration.class));
				} catch (IOException e) {
					throw new UncheckedIOException("Invalid " + ATTRIBUTE_NAME + " declaration: " + extAttr[1], e);
				}
			}
		}
	}

}
