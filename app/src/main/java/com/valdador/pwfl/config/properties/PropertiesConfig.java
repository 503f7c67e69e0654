/*
 * read parses text in properties syntax, withLocation records the file's path for error messages
 * only, and mapInto hands all values, trimmed, to Jackson to fill the given class.
 */
package com.valdador.pwfl.config.properties;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A settings file of the home directory in properties form, mapped into a settings class whose
 * properties carry the keys' names.
 */
public class PropertiesConfig {

	/**
	 * Keys with no matching property are ignored rather than failing the mapping; a single
	 * configured mapper serves all instances.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final Properties properties;
	/**
	 * Stays null unless withLocation is called, in which case errors show "[null]".
	 */
	private Path location;

	private PropertiesConfig(Properties properties) {
		this.properties = properties;
	}

	public static PropertiesConfig read(String content) throws IOException {
		Properties properties = new Properties();
		properties.load(new StringReader(content));
		return new PropertiesConfig(properties);
	}

	/**
	 * Sets the path on this same instance and returns it, for chaining after read.
	 */
	public PropertiesConfig withLocation(Path location) {
		this.location = location;
		return this;
	}

	public <T> T mapInto(Class<T> type) {
		Map<String, String> values = new LinkedHashMap<>();
		// Every value is a string; Jackson coerces "30" into an int property and "true" into a
		// boolean one.
		properties.stringPropertyNames().forEach(key -> values.put(key, properties.getProperty(key).trim()));
		try {
			return MAPPER.convertValue(values, type);
		} catch (IllegalArgumentException e) {
			// convertValue reports a bad value as IllegalArgumentException; rethrowing adds the
			// file location and keeps the original as the cause.
			throw new IllegalArgumentException("Invalid settings in [" + location + "]: " + e.getMessage(), e);
		}
	}
}
