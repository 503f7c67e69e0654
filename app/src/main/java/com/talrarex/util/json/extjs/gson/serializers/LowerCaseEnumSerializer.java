package com.talrarex.util.json.extjs.gson.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes an ExtJS type as ExtJS names it: the lower-case name.
 */
public class LowerCaseEnumSerializer<E extends Enum<E>> implements JsonSerializer<E> {

	@Override
	public JsonElement serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.name().toLowerCase());
	}
}
