package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * A parameter handed to a custom validator or variables setter: its id and its value.
 */
@Getter
@Setter
public class CustomParameter {

	private String id;

	private String value;

}
