/*
 * Declares building a TextArea from an extended attribute value and a sequence number.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.TextArea;

public abstract interface SetDefaultBuilder {

	public abstract TextArea build(String extAttrValue, int setDefaultNo);
}
