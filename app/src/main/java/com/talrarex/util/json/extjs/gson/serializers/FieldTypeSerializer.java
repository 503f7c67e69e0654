package com.talrarex.util.json.extjs.gson.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talrarex.util.json.extjs.types.FieldType;

import java.lang.reflect.Type;

/**
 * Writes a {@link FieldType} as ExtJS names it: the lower-case name.
 */
public class FieldTypeSerializer implements JsonSerializer<FieldType> {

	@Override
	public JsonElement serialize(FieldType src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.name().toLowerCase());
	}
}
