package com.valdador.pwfl.workflow.form.validator.declaration;

import com.valdador.pwfl.workflow.component.declaration.ComponentDeclaration;

import lombok.NoArgsConstructor;

/**
 * A validator declared on an activity or its process.
 */
@NoArgsConstructor
public class ValidatorDeclaration extends ComponentDeclaration {

	public ValidatorDeclaration(String id) {
		super(id);
	}

}
