package com.valdador.pwfl.form.component.field;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * Group of radio buttons, one field for one variable.
 */
@Getter
@Setter
public class RadioGroup extends Field {

	private String blankText;
	private Integer columns;
	private Boolean vertical;
	private List<Radio> items;

	public RadioGroup() {
		super("radiogroup");
	}

	protected RadioGroup(String xtype) {
		super(xtype);
	}

}
