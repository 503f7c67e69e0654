/*
 * Fluent builder for ValidatorDefinition that collects message types on top of the common
 * component fields the base builder holds.
 */
package com.valdador.pwfl.workflow.form.validator;

import com.google.common.collect.Sets;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.Translator;

import java.util.Set;

public class ValidatorDefinitionBuilder extends ComponentDefinitionBuilder<ValidatorDefinitionBuilder> {

	/**
	 * Repeated messageTypes calls add to this set; duplicates collapse.
	 */
	private Set<ValidatorMessage> messageTypesSet = Sets.newHashSet();

	public ValidatorDefinitionBuilder() {
		// Defaults to the empty translator.
		this(EmptyTranslator.INSTANCE);
	}

	public ValidatorDefinitionBuilder(Translator translator) {
		super(translator);
	}

	public ValidatorDefinitionBuilder messageTypes(ValidatorMessage... messageTypes) {
		for (ValidatorMessage messageType : messageTypes) {
			messageTypesSet.add(messageType);
		}
		return this;
	}

	@Override
	public ComponentDefinition create() {
		// This set is passed rather than a copy, so every definition created by this builder
		// shares it with the builder.
		return new ValidatorDefinition(id, documentationLink, name, description, icon, categories, parameters, 
				contextVariables, messageTypesSet, deprecationDescription);
	}

	@Override
	protected ValidatorDefinitionBuilder getThis() {
		// Lets inherited builder methods return this subtype for chaining.
		return this;
	}
}
