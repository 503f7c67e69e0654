/*
 * Splits a DT_EVENT_ definition into the owner and the event name of a new DtEvent. The owner is
 * the text between the prefix and the next underscore. The name is everything after that owner and
 * its underscore.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.DtEvent;

@Builder("dtEventBuilder")
public class DtEventBuilderImpl implements DtEventBuilder {

	@Override
	public DtEvent build(String definition, String handler) {
		String owner = buildDtEventOwner(definition);
		DtEvent dtEvent = new DtEvent();
		dtEvent.setHandler(handler);
		dtEvent.setOwner(owner);
		dtEvent.setName(buildDtEventName(definition, owner));
		return dtEvent;
	}
	
	private String buildDtEventOwner(String definition) {
		String dtEventPostfix = definition.substring("DT_EVENT_".length());
		// Throws when no underscore follows the prefix, because indexOf returns -1.
		return dtEventPostfix.substring(0, dtEventPostfix.indexOf("_"));
	}

	private String buildDtEventName(String definition, String owner) {
		String eventPart = owner + "_"; 
		// For example, DT_EVENT_grid_on_change gives owner grid and name on_change.
		return definition.substring(definition.indexOf(eventPart) + eventPart.length());
	}
	
}
