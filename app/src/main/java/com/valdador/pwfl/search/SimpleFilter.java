package com.valdador.pwfl.search;

/**
 * A search condition on one property: its value, which the search compares the property with.
 */
public class SimpleFilter implements Filter {

	private String property;

	private Object value;

	public SimpleFilter() {
	}

	public SimpleFilter(String property, Object value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
