package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * A script handler of a variable set event.
 */
@Getter
@Setter
public class DtEvent {

	private String handler;
	private String name;
	private String owner;

}
