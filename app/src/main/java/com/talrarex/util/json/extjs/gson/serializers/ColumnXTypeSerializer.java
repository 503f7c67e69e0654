package com.talrarex.util.json.extjs.gson.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talrarex.util.json.extjs.types.ColumnXType;

import java.lang.reflect.Type;

/**
 * Writes a {@link ColumnXType} as ExtJS names it: the lower-case name.
 */
public class ColumnXTypeSerializer implements JsonSerializer<ColumnXType> {

	@Override
	public JsonElement serialize(ColumnXType src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.name().toLowerCase());
	}
}
