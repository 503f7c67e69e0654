/*
 * Contract for turning a chart legend template config into a ChartLegend.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.template.ChartLegendConfig;
import com.valdador.pwfl.form.util.object.ChartLegend;

public interface ChartLegendBuilder {

	ChartLegend build(ChartLegendConfig config);
	
}
