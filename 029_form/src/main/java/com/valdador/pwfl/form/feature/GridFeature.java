/*
 * Abstract base whose ftype string is fixed at construction by subclasses.
 */
package com.valdador.pwfl.form.feature;

public abstract class GridFeature {

	private String ftype;

	protected GridFeature(String ftype) {
		this.ftype = ftype;
	}

	public String getFtype() {
		return ftype;
	}
	
}
