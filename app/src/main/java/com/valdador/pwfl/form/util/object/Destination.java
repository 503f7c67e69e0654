package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * A field an automatic update fills, with the message shown when it cannot be set.
 */
@Getter
@Setter
public class Destination {

	private String errorMessage;
	private String id;

}
