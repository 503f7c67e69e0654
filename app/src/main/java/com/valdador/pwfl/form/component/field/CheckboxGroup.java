package com.valdador.pwfl.form.component.field;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * Group of check boxes, one field for one variable.
 */
@Getter
@Setter
public class CheckboxGroup extends Field {

	private String blankText;
	private List<Checkbox> items;

	public CheckboxGroup() {
		super("checkboxgroup");
	}

	public CheckboxGroup(String xtype) {
		super(xtype);
	}

}
