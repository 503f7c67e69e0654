package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * A script check the browser runs before a button submits the form.
 */
@Getter
@Setter
public class AdditionalJsCheck {

	private String definition;

}
