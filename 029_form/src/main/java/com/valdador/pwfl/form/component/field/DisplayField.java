/*
 * Holds the type string "displayfield" and one Boolean option, htmlEncode, which reads null until
 * its setter runs.
 */
package com.valdador.pwfl.form.component.field;

public class DisplayField extends Field {

	private Boolean htmlEncode;
	
	public DisplayField() {
		super("displayfield");
	}
	
	protected DisplayField(String xtype) {
		super(xtype);
	}
	
	
	public Boolean getHtmlEncode() {
		return htmlEncode;
	}

	public void setHtmlEncode(Boolean htmlEncode) {
		this.htmlEncode = htmlEncode;
	}
}
