package com.valdador.pwfl.form.series;

/**
 * Cartesian series that differs from the base only by its bar type.
 */
public class BarSeries extends CartesianSeries {
	/* no additional fields*/
}
