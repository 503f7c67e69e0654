/*
 * Singleton string type with an empty-string default, mapped to and from JSON text nodes.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.valdador.pwfl.core.type.support.JsonTypeBase;

public class StringType extends JsonTypeBase<String> {

	private static final String defaultValue = "";
	public static final StringType INSTANCE = new StringType();

	private StringType() {
		super(String.class, defaultValue);
	}

	@Override
	public String name() {
		return "string";
	}

	@Override
	public String translationKey() {
		return "Tekstowy";
	}

	@Override
	protected JsonNode serializeNonNullValue(String value) {
		return TextNode.valueOf(value);
	}

	@Override
	protected String deserializeNonEmptyNode(JsonNode json) {
		// asText also renders non-text nodes as text, so a numeric node 5 gives "5".
		return json.asText();
	}

	@Override
	protected boolean isNodeEmpty(JsonNode json) {
		// Only a missing node or a JSON null counts as empty here, so an empty text node still
		// deserializes to "".
		return json == null || json.isNull();
	}

	@Override
	public String convert(String value) {
		// Returns the input unchanged, null included.
		return value;
	}

}
