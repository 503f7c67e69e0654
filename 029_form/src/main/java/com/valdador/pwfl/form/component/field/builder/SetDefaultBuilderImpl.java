/*
 * Stores an extended attribute value unchanged in a hidden text area whose name comes from its
 * number.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.stereotype.Builder;

@Builder("setDefaultBuilder")
public class SetDefaultBuilderImpl implements SetDefaultBuilder {

	@Override
	public TextArea build(String extAttrValue, int setDefaultNo) {
		TextArea field = new TextArea();
		field.setName(buildName(setDefaultNo));
		field.setHidden(Boolean.valueOf(true));
		field.setValue(extAttrValue);
		return field;
	}

	/**
	 * Number 3 gives "set_default_3", so distinct numbers give distinct field names.
	 */
	private String buildName(int setDefaultNo) {
		return "set_default_" + String.valueOf(setDefaultNo);
	}
}
