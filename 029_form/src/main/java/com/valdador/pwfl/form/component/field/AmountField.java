/*
 * Number field that differs from its parent only by the "amountfield" string it hands to the
 * NumberField constructor.
 */
package com.valdador.pwfl.form.component.field;

/**
 * Amount Field.
 *
 */
public class AmountField extends NumberField {
	
	public AmountField() {
		super("amountfield");
	}
}
