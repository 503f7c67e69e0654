package com.valdador.pwfl.workflow.form.eventaction;

import com.valdador.pwfl.workflow.component.declaration.ComponentDeclaration;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The event actions that run when one form event happens.
 */
@Getter
@Setter
public class EventHandlers {

	private String event;
	private List<ComponentDeclaration> actions = new ArrayList<>();

}
