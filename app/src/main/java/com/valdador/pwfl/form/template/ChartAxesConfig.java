package com.valdador.pwfl.form.template;

import lombok.Getter;
import lombok.Setter;

/**
 * The axes of a form template chart: titles, grid and minimum.
 */
@Getter
@Setter
public class ChartAxesConfig {

	private String xAxisTitle;
	private String yAxisTitle;
	private Boolean grid;
	private Float minimum;

}
