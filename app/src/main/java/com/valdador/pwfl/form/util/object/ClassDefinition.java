package com.valdador.pwfl.form.util.object;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * A custom class declared on a form (validator or variables setter): its class name and its parameters.
 */
@Getter
@Setter
public class ClassDefinition {

	private String classpath;
	private List<ParameterDefinition> parameters;

}
