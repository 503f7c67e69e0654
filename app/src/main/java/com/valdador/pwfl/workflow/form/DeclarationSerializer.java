package com.valdador.pwfl.workflow.form;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a declaration into the form's JSON with all its fields.
 */
public class DeclarationSerializer<T> implements JsonSerializer<T> {

	private final Gson gson = new Gson();

	@Override
	public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		return gson.toJsonTree(src);
	}

}
