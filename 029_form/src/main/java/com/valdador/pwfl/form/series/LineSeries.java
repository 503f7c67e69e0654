/*
 * Line chart series that adds two optional flags on top of the cartesian settings: area fill and
 * smoothing.
 */
package com.valdador.pwfl.form.series;

public class LineSeries extends CartesianSeries{
	
	private Boolean fill;
	private Boolean smooth;
	
	public Boolean getFill() {
		return fill;
	}
	
	public void setFill(Boolean fill) {
		this.fill = fill;
	}
	
	public Boolean getSmooth() {
		return smooth;
	}
	
	public void setSmooth(Boolean smooth) {
		this.smooth = smooth;
	}
}
