/*
 * Declares mapping template Listener objects, one at a time or as a list, to EventAction values.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.template.Listener;
import com.valdador.pwfl.form.util.object.EventAction;

import java.util.List;

public interface EventActionBuilder {
	
	List<EventAction> build(List<Listener> listeners);

	EventAction build(Listener listener);
	
}
