/*
 * Adds number-entry options to TextField: decimals, exponents, character stripping, precision,
 * separator, trigger, keyboard and mouse-wheel use, not-a-number text and locale separator
 * submission. Each option is a boxed wrapper, so it reads null, which is distinct from false or
 * zero, until its setter is called. The public constructor fixes the type string "numberfield",
 * and the protected one lets subclasses such as ExtendedNumberField pass their own.
 */
package com.valdador.pwfl.form.component.field;

public class NumberField extends TextField {

	private Boolean allowDecimals;
	private Boolean allowExponential;	
	private Boolean autoStripChars;
	private Integer decimalPrecision;
	private String decimalSeparator;
	private Boolean hideTrigger;
	private Boolean keyNavEnabled;	
	private Boolean mouseWheelEnabled;
	private String nanText;
	private Boolean submitLocaleSeparator;

	public NumberField() {
		super("numberfield");
	}
	
	/**
	 * Subclasses call this to supply their own type string; ExtendedNumberField passes one of two.
	 */
	protected NumberField(String xtype) {
		super(xtype);
	}
	
	public Boolean getAllowDecimals() {
		return allowDecimals;
	}

	public void setAllowDecimals(Boolean allowDecimals) {
		this.allowDecimals = allowDecimals;
	}

	public Boolean getAllowExponential() {
		return allowExponential;
	}

	public void setAllowExponential(Boolean allowExponential) {
		this.allowExponential = allowExponential;
	}

	public Boolean getAutoStripChars() {
		return autoStripChars;
	}

	public void setAutoStripChars(Boolean autoStripChars) {
		this.autoStripChars = autoStripChars;
	}

	public Integer getDecimalPrecision() {
		return decimalPrecision;
	}

	/**
	 * There is no range check, so null, zero or negative values are stored as given.
	 */
	public void setDecimalPrecision(Integer decimalPrecision) {
		this.decimalPrecision = decimalPrecision;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	/**
	 * Kept as a String, so a separator of any length is accepted unchanged.
	 */
	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public Boolean getHideTrigger() {
		return hideTrigger;
	}

	public void setHideTrigger(Boolean hideTrigger) {
		this.hideTrigger = hideTrigger;
	}

	public Boolean getKeyNavEnabled() {
		return keyNavEnabled;
	}

	public void setKeyNavEnabled(Boolean keyNavEnabled) {
		this.keyNavEnabled = keyNavEnabled;
	}

	public Boolean getMouseWheelEnabled() {
		return mouseWheelEnabled;
	}

	public void setMouseWheelEnabled(Boolean mouseWheelEnabled) {
		this.mouseWheelEnabled = mouseWheelEnabled;
	}

	public String getNanText() {
		return nanText;
	}

	public void setNanText(String nanText) {
		this.nanText = nanText;
	}

	public Boolean getSubmitLocaleSeparator() {
		return submitLocaleSeparator;
	}

	public void setSubmitLocaleSeparator(Boolean submitLocaleSeparator) {
		this.submitLocaleSeparator = submitLocaleSeparator;
	}
}
