package com.valdador.pwfl.workflow.form.eventaction;

import com.google.common.collect.ImmutableList;
import com.valdador.pwfl.component.ComponentDefinition;

import java.util.List;

import lombok.Getter;

/**
 * Description of an event action: a component definition with the events it raises, in
 * declaration order.
 */
@Getter
public class EventActionDefinition extends ComponentDefinition {

    private final List<Event> events;

    public EventActionDefinition(ComponentDefinition definition, List<Event> events) {
        super(definition);
        this.events = events != null ? ImmutableList.copyOf(events) : ImmutableList.of();
    }
}
