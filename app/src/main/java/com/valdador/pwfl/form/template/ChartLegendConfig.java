package com.valdador.pwfl.form.template;

import lombok.Getter;
import lombok.Setter;

/**
 * The legend of a form template chart: where it stands.
 */
@Getter
@Setter
public class ChartLegendConfig {

	private String position;

}
