package com.valdador.pwfl.workflow.form.action.json;

import com.valdador.pwfl.workflow.form.action.declaration.ActionDeclaration;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.springframework.stereotype.Component;

/**
 * Writes an action declaration into the form's JSON with all its fields.
 */
@Component
public class ActionSerializer implements JsonSerializer<ActionDeclaration> {

	private final Gson gson = new Gson();

	@Override
	public JsonElement serialize(ActionDeclaration src, Type typeOfSrc, JsonSerializationContext context) {
		return gson.toJsonTree(src);
	}

}
