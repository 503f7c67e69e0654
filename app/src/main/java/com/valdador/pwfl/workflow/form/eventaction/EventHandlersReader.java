package com.valdador.pwfl.workflow.form.eventaction;

import com.valdador.pwfl.workflow.form.DeclarationReader;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Reads the event handlers declared on an activity.
 * Each extended attribute named EVENT_HANDLERS holds one declaration as JSON; they are read in attribute order.
 */
@Component
public class EventHandlersReader {

	static final String ATTRIBUTE_NAME = "EVENT_HANDLERS";

	public List<EventHandlers> readFromExtendedAttributes(String[][] extAttrs) {
		return DeclarationReader.read(ATTRIBUTE_NAME, EventHandlers.class, extAttrs);
	}

}
