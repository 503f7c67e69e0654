/*
 * Pairs a list of field names with a data list of any element type, via Lombok accessors.
 */
package com.valdador.pwfl.form.component.field;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class Store {
	
	@Getter
	@Setter
	private List<String> fields;
	
	@Getter
	@Setter
	private List<?> data;

}
