/*
 * Writes a value type as a single JSON string holding its name; it keeps no state, so one shared
 * instance serves every Gson that registers it.
 */
package com.valdador.pwfl.core.type.support;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.valdador.pwfl.core.type.Type;

/**
 * Lets Gson write a value type as its name, as Jackson does.
 */
public final class GsonTypeSerializer implements JsonSerializer<Type<?>> {

	public static final GsonTypeSerializer INSTANCE = new GsonTypeSerializer();

	private GsonTypeSerializer() {
	}

	@Override
	public JsonElement serialize(Type<?> src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
		// Only writing is covered; nothing here turns the name back into a type.
		return new JsonPrimitive(src.name());
	}

}
