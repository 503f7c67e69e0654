/*
 * General-purpose component definition builder: fields are set through the inherited fluent
 * methods, then create produces the ComponentDefinition.
 */
package com.valdador.pwfl.workflow.invocable;

import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ComponentDefinitionBuilder;
import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.Translator;

public class CommonDefinitionBuilder extends ComponentDefinitionBuilder<CommonDefinitionBuilder> {

	public CommonDefinitionBuilder() {
		// Defaults to EmptyTranslator when no translator is supplied.
		this(EmptyTranslator.INSTANCE);
	}

	public CommonDefinitionBuilder(Translator translator) {
		super(translator);
	}

	public ComponentDefinition create() {
		// Every inherited field is passed through unchanged; no validation happens here.
		return new ComponentDefinition(id, documentationLink, name, description, icon, categories, parameters,
				contextVariables, deprecationDescription);
	}

	@Override
	protected CommonDefinitionBuilder getThis() {
		return this;
	}
}
