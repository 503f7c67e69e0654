package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * A key and value a data chooser passes on unchanged.
 */
@Getter
@Setter
public class CustomKey {

	private String key;
	private String value;

}
