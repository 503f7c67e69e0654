/*
 * Declares building a single Radio option from a data field, a value and an item number.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Radio;

import org.enhydra.shark.xpdl.elements.DataField;

public abstract interface RadioBuilder {

	public abstract Radio build(DataField dataField, String value, int itemNo);
}
