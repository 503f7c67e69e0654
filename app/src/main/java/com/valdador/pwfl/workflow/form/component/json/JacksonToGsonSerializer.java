/*
 * Lets Gson emit a Jackson tree by round-tripping it through JSON text; the private constructor
 * leaves INSTANCE as the one instance.
 */
package com.valdador.pwfl.workflow.form.component.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Lets Gson write a Jackson tree as the same JSON.
 */
public final class JacksonToGsonSerializer implements JsonSerializer<JsonNode> {

	public static final JacksonToGsonSerializer INSTANCE = new JacksonToGsonSerializer();

	private JacksonToGsonSerializer() {
	}

	@Override
	public JsonElement serialize(JsonNode src, Type typeOfSrc, JsonSerializationContext context) {
		// JsonNode.toString gives the node's JSON text, which Gson parses back into an equivalent
		// element.
		return JsonParser.parseString(src.toString());
	}

}
