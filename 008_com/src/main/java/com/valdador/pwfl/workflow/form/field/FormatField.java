/*
 * Form field that keeps a format string taken from its XPDL extended attributes.
 */
package com.valdador.pwfl.workflow.form.field;

import com.valdador.pwfl.workflow.form.AbstractFormField;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public class FormatField extends AbstractFormField {
	private String format;

	@Override
	public void readSpecificAttributes(ExtendedAttributes eas) {
		// Walks every attribute; when DT_FORMAT appears twice the later value wins, other names
		// are ignored, and with no match the format stays null.
		for (int i = 0; i < eas.size(); i++) {
			ExtendedAttribute ea = eas.get(i);
			String eaName = ea.getName();
			String value = ea.getVValue();
			if (eaName.equals("DT_FORMAT")) {
				setFormat(value);
			}
		}
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
