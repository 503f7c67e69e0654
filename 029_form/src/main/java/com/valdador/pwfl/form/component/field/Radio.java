/*
 * Radio button field that passes "radio" to Field and adds box label, input value and empty-radio
 * flag, with Lombok accessors.
 */
package com.valdador.pwfl.form.component.field;

import lombok.Getter;
import lombok.Setter;

public class Radio extends Field {
	
	@Getter
	@Setter
	private String boxLabel;
	
	@Getter
	@Setter
	private String boxLabelCls;
	
	@Getter
	@Setter
	private String inputValue;
	
	@Getter
	@Setter
	private boolean emptyRadio;
	
	public Radio() {
		super("radio");
	}

}
