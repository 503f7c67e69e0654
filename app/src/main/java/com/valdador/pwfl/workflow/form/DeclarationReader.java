package com.valdador.pwfl.workflow.form;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the declarations an activity (and its process) carries in extended attributes: each attribute of the
 * name holds one declaration as JSON; they are read in attribute order, array after array.
 */
public final class DeclarationReader {

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private DeclarationReader() {
	}

	public static <T> List<T> read(String attributeName, Class<T> type, String[][]... extAttrArrays) {
		List<T> declarations = new ArrayList<>();
		for (String[][] extAttrs : extAttrArrays) {
			if (extAttrs == null) {
				continue;
			}
			for (String[] extAttr : extAttrs) {
				if (attributeName.equals(extAttr[0])) {
					try {
						declarations.add(OBJECT_MAPPER.readValue(extAttr[1], type));
					} catch (IOException e) {
						throw new UncheckedIOException("Invalid " + attributeName + " declaration: " + extAttr[1], e);
					}
				}
			}
		}
		return declarations;
	}

}
