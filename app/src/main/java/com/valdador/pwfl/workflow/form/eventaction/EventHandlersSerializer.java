package com.valdador.pwfl.workflow.form.eventaction;


import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.springframework.stereotype.Component;

/**
 * Writes the event handlers into the form's JSON with all its fields.
 */
@Component
public class EventHandlersSerializer implements JsonSerializer<EventHandlers> {

	private final Gson gson = new Gson();

	@Override
	public JsonElement serialize(EventHandlers src, Type typeOfSrc, JsonSerializationContext context) {
		return gson.toJsonTree(src);
	}

}
