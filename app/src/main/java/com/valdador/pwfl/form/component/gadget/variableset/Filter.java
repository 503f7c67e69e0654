package com.valdador.pwfl.form.component.gadget.variableset;

import lombok.Getter;
import lombok.Setter;

/**
 * Column filter of a variable set; the subclass fixes its type.
 */
@Getter
@Setter
public abstract class Filter {

	private String type;
	private String dataIndex;
	private Boolean selectFirstRecord;

	protected Filter(String type) {
		this.type = type;
	}

}
