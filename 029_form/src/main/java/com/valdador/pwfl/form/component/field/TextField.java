/*
 * Text input field that passes "textfield" to Field and adds blank and empty texts, length limits,
 * a forbidden-character regex, and focus and key options, each with Lombok accessors.
 */
package com.valdador.pwfl.form.component.field;

import lombok.Getter;
import lombok.Setter;

public class TextField extends Field{
	
	@Getter
	@Setter
	private String blankText;
	
	@Getter
	@Setter
	private String emptyText;
	
	@Getter
	@Setter
	private Boolean enableKeyEvents;
	
	@Getter
	@Setter
	private String forbiddenCharsRegex;
	
	@Getter
	@Setter
	private Boolean grow;
	
	@Getter
	@Setter
	private Integer maxLength;
	
	@Getter
	@Setter
	private String maxLengthText;
	
	@Getter
	@Setter
	private Boolean selectOnFocus;
	
	/**
	 * Sets autocomplete on by default; the setter can replace the whole template.
	 */
	@Getter
	@Setter
	private String inputAttrTpl = "autocomplete=\"on\"";

	@Getter
	@Setter
	private Object realValue;
	
	public TextField() {
		super("textfield");
	}

	/**
	 * Lets subclasses pass their own type tag instead of "textfield".
	 */
	protected TextField(String xtype) {
		super(xtype);
	}	
}
