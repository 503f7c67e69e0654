package com.valdador.pwfl.form.series;

/**
 * Cartesian series that differs from the base only by its column type.
 */
public class ColumnSeries extends CartesianSeries{
	/* no additional fields*/
}
