/*
 * Adds formatting options to NumberField: trailing zeroes, a thousand separator, an empty value, a
 * float format and a database decimal precision. Both constructors start emptyValue at "0" instead
 * of null.
 */
package com.valdador.pwfl.form.component.field;

public class ExtendedNumberField extends NumberField {
	
	private Boolean showTrailingZeroes;
	private String thousandSeparator;
	private String emptyValue;
	private String floatFormat;
	/**
	 * Separate from the inherited decimalPrecision, so the two can be set independently.
	 */
	private Integer dbDecimalPrecision;
	
	public ExtendedNumberField(){
		super("extendednumberfield");
		emptyValue = "0";
	}
	
	/**
	 * Picks the type string from the flag: true gives "extendedformnumberfield", and false gives
	 * "extendednumberfield", the same string the no-argument constructor uses.
	 */
	public ExtendedNumberField(boolean onForm){
		super(onForm ? "extendedformnumberfield" : "extendednumberfield");
		emptyValue = "0";
	}
	
	public Boolean getShowTrailingZeroes() {
		return showTrailingZeroes;
	}
	
	public void setShowTrailingZeroes(Boolean showTrailingZeroes) {
		this.showTrailingZeroes = showTrailingZeroes;
	}
	
	public String getThousandSeparator() {
		return thousandSeparator;
	}
	
	public void setThousandSeparator(String thousandSeparator) {
		this.thousandSeparator = thousandSeparator;
	}
	
	public String getEmptyValue() {
		return emptyValue;
	}
	
	public void setEmptyValue(String emptyValue) {
		this.emptyValue = emptyValue;
	}
	
	public String getFloatFormat() {
		return floatFormat;
	}
	
	public void setFloatFormat(String floatFormat) {
		this.floatFormat = floatFormat;
	}
	
	public Integer getDbDecimalPrecision() {
		return dbDecimalPrecision;
	}
	
	public void setDbDecimalPrecision(Integer dbDecimalPrecision) {
		this.dbDecimalPrecision = dbDecimalPrecision;
	}
	
}
