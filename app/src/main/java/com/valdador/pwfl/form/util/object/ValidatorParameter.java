package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * A parameter of a validator declared on a form: its id.
 */
@Getter
@Setter
public class ValidatorParameter {

	private String id;

}
