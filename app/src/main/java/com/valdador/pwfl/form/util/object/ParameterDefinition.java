package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * A parameter a custom validator or variables setter is declared with: its id.
 */
@Getter
@Setter
public class ParameterDefinition {

	private String id;

}
