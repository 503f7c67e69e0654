package com.valdador.pwfl.workflow.form.eventaction;

import com.valdador.pwfl.workflow.form.DeclarationSerializer;

import org.springframework.stereotype.Component;

/**
 * Writes the event handlers into the form's JSON with all its fields.
 */
@Component
public class EventHandlersSerializer extends DeclarationSerializer<EventHandlers> {
}
