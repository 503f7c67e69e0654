/*
 * Nested builder for one context variable of a component. It collects id, name, description, type
 * and a hidden flag, then create builds the ContextVariable and appends it to the owning
 * ComponentDefinitionBuilder. Name and description are translated through the owner, so they share
 * its translator.
 */
package com.valdador.pwfl.component;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.workflow.component.ContextVariable;

import org.springframework.util.Assert;

public class ContextVariableBuilder<T extends ComponentDefinitionBuilder<T>> {
	
	private final ComponentDefinitionBuilder<T> componentBuilder;
	private String id;
	private LocalizedString name;
	private LocalizedString description;
	private Type<?> type;
	/**
	 * False unless hidden() is called, and no method here sets it back.
	 */
	private boolean hidden;
	
	public ContextVariableBuilder(ComponentDefinitionBuilder<T> componentBuilder) {
		Assert.notNull(componentBuilder, "[Assertion failed] - this argument is required; it must not be null");
		this.componentBuilder = componentBuilder;
	}

	public ContextVariableBuilder<T> id(String id) {
		this.id = id;
		return this;
	}

	public ContextVariableBuilder<T> name(String name) {
		this.name = componentBuilder.translated(name);
		return this;
	}

	public ContextVariableBuilder<T> description(String description) {
		this.description = componentBuilder.translated(description);
		return this;
	}

	public ContextVariableBuilder<T> type(Type<?> type) {
		this.type = type;
		return this;
	}

	public ContextVariableBuilder<T> hidden() {
		this.hidden = true;
		return this;
	}
	
	/**
	 * Returns the owning builder so the outer chain continues. Each call appends another variable,
	 * so calling it twice adds two.
	 */
	public ComponentDefinitionBuilder<T> create() {
		ContextVariable parameter = new ContextVariable<>(id, name, description, type, hidden);
		return componentBuilder.contextVariable(parameter);
	}

}
