/*
 * Pie chart series naming one data field and an untyped donut value.
 */
package com.valdador.pwfl.form.series;

public class PieSeries extends Series {
	
	/**
	 * Left as Object because the pie builder stores either a positive Integer or the NO_DONUT
	 * default here.
	 */
	private Object donut;
	private String field;
	
	public Object getDonut() {
		return donut;
	}

	public void setDonut(Object donut) {
		this.donut = donut;
	}

	public String getField() {
		return field;
	}
	
	public void setField(String field) {
		this.field = field;
	}
}
