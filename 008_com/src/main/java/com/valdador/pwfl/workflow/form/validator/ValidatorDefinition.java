/*
 * Component definition that adds the set of validator message types a validator declares. It is
 * built by ValidatorDefinitionBuilder and read by Validator when that wraps the validate method.
 */
package com.valdador.pwfl.workflow.form.validator;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.Icon;
import com.valdador.pwfl.workflow.component.ContextVariable;

import java.util.List;
import java.util.Set;

public class ValidatorDefinition extends ComponentDefinition{

	private Set<ValidatorMessage> messageTypes;

	public ValidatorDefinition(String id, 
			String documentationLink, 
			LocalizedString name, 
			LocalizedString description,
			Icon icon, 
			List<Category> categories, 
			List<ParameterDefinition<?>> parameters,
			List<ContextVariable<?>> contextVariables, 
			Set<ValidatorMessage> messageTypes,
			LocalizedString deprecationDescription) {
		super(id, documentationLink, name, description, icon, categories, parameters, contextVariables, deprecationDescription);
		// The given set is kept as is and is not copied, so the definition and its creator share
		// it.
		this.messageTypes = messageTypes;
	}

	/**
	 * Validator copies these entries into its own set.
	 */
	public Set<ValidatorMessage> getMessageTypes() {
		return messageTypes;
	}
}
