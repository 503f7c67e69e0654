/*
 * Deserializes a filter value whose JSON object names its type by key: for example {"long": 5}
 * gives a Long and {"stringList": ["a"]} gives a List<String>. The constructor fills the two
 * key-to-type maps, and deserialize checks scalar keys before list keys. It re-reads the matched
 * child with a private ObjectMapper and otherwise falls back to an untyped read.
 */
package com.valdador.pwfl.search;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterValueTypeResolver extends JsonDeserializer<Object>{

	/**
	 * List targets need TypeReference so the element type survives erasure, while scalar targets
	 * can use plain Class objects.
	 */
	private Map<String, TypeReference<?>> listTypes;
	private Map<String, Class<?>> types;
	private ObjectMapper om;
	private final String doubleListTypeName= "doubleList";

	public FilterValueTypeResolver() {
		super();
		this.listTypes = new HashMap<>();
		listTypes.put("stringList", new TypeReference<List<String>>() {});
		listTypes.put("longList", new TypeReference<List<Long>>() {});
		listTypes.put("dateList", new TypeReference<List<Date>>() {});
		listTypes.put(doubleListTypeName, new TypeReference<List<Double>>() {});
		listTypes.put("integerList", new TypeReference<List<Integer>>() {});
		this.types = new HashMap<>();
		types.put("string", String.class);
		types.put("long", Long.class);
		types.put("date", Date.class);
		types.put("double", Double.class);
		types.put("integer", Integer.class);
		this.om = new ObjectMapper();
	}

	@Override
	public Object deserialize(JsonParser jsonParser, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		JsonNode tree = jsonParser.getCodec().readTree(jsonParser);
		if (tree.isObject()) {
			// HashMap order is unspecified, so when an object carries several known keys, which
			// one is read is not fixed.
			for (String key: types.keySet()) {
				if (tree.has(key)) {
					String value = tree.get(key).toString();
					return this.om.readValue(value, types.get(key));
				}
			}
			for (String key: listTypes.keySet()) {
				if (tree.has(key)) {
					String value = tree.get(key).toString();
					// For example ["1,5","2"] becomes ["1.5","2"]: the lookahead matches only when
					// an odd number of quotes follows, so unquoted [1,5] and the commas between
					// elements stay unchanged.
					if (key.equals(doubleListTypeName)) {
						// turn decimal commas inside quoted elements into decimal points
						value = value.replaceAll("([0-9])\\,(?=[ 0-9.][^\"]*\"(?:[^\"]*\"[^\"]*\")*[^\"]*$)", "$1.");
					}
					return this.om.readValue(value, listTypes.get(key));
				}
			}
		}
		// Non-objects and objects without a known key come back as Jackson's untyped result, such
		// as a Map or List.
		return this.om.readValue(tree.toString(), Object.class);
	}
}
