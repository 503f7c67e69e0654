/*
 * Parses a data chooser definition from JSON into a DataChooserDeclaration with Jackson, skipping
 * properties the class does not have.
 */
package com.valdador.pwfl.workflow.form.datachooser.declaration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.springframework.stereotype.Component;

/**
 * Reads the data chooser a variable declares, from the JSON of its DATA_CHOOSER_DEFINITION.
 */
@Component
public class DataChooserReader {

	private final ObjectMapper objectMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public DataChooserDeclaration readDataChooser(String definitionJson) {
		try {
			return objectMapper.readValue(definitionJson, DataChooserDeclaration.class);
		} catch (IOException e) {
			// Wraps the checked IOException so callers need not declare it; the message carries
			// the whole definition text.
			throw new UncheckedIOException("Invalid data chooser definition: " + definitionJson, e);
		}
	}

}
