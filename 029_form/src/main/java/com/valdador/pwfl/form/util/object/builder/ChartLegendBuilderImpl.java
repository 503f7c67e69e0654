/*
 * Creates a ChartLegend whose only set property is its position, resolved from the config's
 * position name through Position.getByName; the result for an unknown name depends on that lookup.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ChartLegendConfig;
import com.valdador.pwfl.form.util.enumeration.Position;
import com.valdador.pwfl.form.util.object.ChartLegend;

@Builder("chartLegendBuilder")
public class ChartLegendBuilderImpl implements ChartLegendBuilder {

	@Override
	public ChartLegend build(ChartLegendConfig config) {
		ChartLegend legend = new ChartLegend();
		legend.setPosition(buildPosition(config));
		return legend;
	}

	private Position buildPosition(ChartLegendConfig config) {
		return Position.getByName(config.getPosition());
	}
	
}
