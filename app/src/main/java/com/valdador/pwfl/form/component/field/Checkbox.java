/*
 * Lombok generates accessors for every field; the no-argument constructor passes checkbox to Field
 * as the xtype, while the other lets subclasses choose theirs.
 */
package com.valdador.pwfl.form.component.field;

import lombok.Getter;
import lombok.Setter;

/**
 * Check box field, xtype "checkbox".
 */
@Getter
@Setter
public class Checkbox extends Field {

	private String blankText;
	private String boxLabel;
	private String boxLabelCls;
	private Boolean checked;
	private Object inputValue;
	private Object uncheckedValue;

	public Checkbox() {
		super("checkbox");
	}

	public Checkbox(String xtype) {
		super(xtype);
	}

}
