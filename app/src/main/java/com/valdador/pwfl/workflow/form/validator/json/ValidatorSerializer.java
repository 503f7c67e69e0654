package com.valdador.pwfl.workflow.form.validator.json;

import com.valdador.pwfl.workflow.form.validator.declaration.ValidatorDeclaration;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.springframework.stereotype.Component;

/**
 * Writes a validator declaration into the form's JSON with all its fields.
 */
@Component
public class ValidatorSerializer implements JsonSerializer<ValidatorDeclaration> {

	private final Gson gson = new Gson();

	@Override
	public JsonElement serialize(ValidatorDeclaration src, Type typeOfSrc, JsonSerializationContext context) {
		return gson.toJsonTree(src);
	}

}
