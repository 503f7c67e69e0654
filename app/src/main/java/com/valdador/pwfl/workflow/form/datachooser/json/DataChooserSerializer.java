package com.valdador.pwfl.workflow.form.datachooser.json;

import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.springframework.stereotype.Component;

/**
 * Writes a data chooser declaration into the form's JSON with all its fields.
 */
@Component
public class DataChooserSerializer implements JsonSerializer<DataChooserDeclaration> {

	private final Gson gson = new Gson();

	@Override
	public JsonElement serialize(DataChooserDeclaration src, Type typeOfSrc, JsonSerializationContext context) {
		return gson.toJsonTree(src);
	}

}
