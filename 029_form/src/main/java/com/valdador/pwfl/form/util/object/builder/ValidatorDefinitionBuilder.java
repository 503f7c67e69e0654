/*
 * Contract for turning one validator specification string into a list of validator definitions.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ValidatorDefinition;

import java.util.List;

public interface ValidatorDefinitionBuilder {
	
	List<ValidatorDefinition> build(String validators);
	
}
