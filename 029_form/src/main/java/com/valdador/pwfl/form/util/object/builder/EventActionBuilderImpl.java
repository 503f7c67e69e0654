/*
 * Copies the handler, event name and parameters of each template Listener into a new EventAction.
 * The owner string is resolved to an EventActionOwner through getByName. The list form maps the
 * listeners in their given order.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.Listener;
import com.valdador.pwfl.form.util.enumeration.EventActionOwner;
import com.valdador.pwfl.form.util.object.EventAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

@Builder("eventActionBuilder")
public class EventActionBuilderImpl implements EventActionBuilder {

	@Override
	public List<EventAction> build(List<Listener> listeners) {
		List<EventAction> eventActions = new ArrayList<EventAction>();
		// Null or empty input gives an empty, mutable list rather than null.
		if(CollectionUtils.isNotEmpty(listeners)) {
			// A null element in a non-empty list throws NullPointerException in the
			// single-listener build.
			for(Listener listener : listeners) {
				eventActions.add(build(listener));
			}
		}
		return eventActions;
	}

	@Override
	public EventAction build(Listener listener) {
		EventAction eventAction = new EventAction();
		eventAction.setHandler(listener.getHandler());
		eventAction.setName(listener.getEventName());
		eventAction.setOwner(buildOwner(listener));
		eventAction.setParameters(listener.getParameters());
		return eventAction;
	}

	private EventActionOwner buildOwner(Listener listener) {
		return EventActionOwner.getByName(listener.getOwner());
	}
	
}
