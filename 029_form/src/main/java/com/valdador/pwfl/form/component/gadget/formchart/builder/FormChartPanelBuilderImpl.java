/*
 * Wraps a single form chart in a framed panel with FIT layout. Chart assembly is delegated to the
 * injected FormChartBuilder. A top toolbar from ChartPanelTopToolbarBuilder is added only when the
 * config enables saving. Both builders receive the same ActivityInfo.
 */
package com.valdador.pwfl.form.component.gadget.formchart.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.component.toolbar.builder.ChartPanelTopToolbarBuilder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ChartConfig;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("formChartPanelBuilder")
public class FormChartPanelBuilderImpl implements FormChartPanelBuilder {

	@Autowired
	private FormChartBuilder formChartBuilder;

	@Autowired
	private ChartPanelTopToolbarBuilder chartPanelTopToolbarBuilder;

	@Override
	public Panel build(ActivityInfo activityInfo, ChartConfig config) {
		Panel panel = new Panel();
		panel.setFrame(true);
		// FIT layout suits the single child added by buildItems, which holds only the chart.
		panel.setLayout(Layout.FIT);
		panel.setItems(buildItems(activityInfo, config));
		// Without the save flag the panel gets no top toolbar, and the toolbar builder is never
		// called.
		if (config.getEnableSave()) {
			panel.setTbar(buildTBar(activityInfo));
		}
		return panel;
	}

	private List<Component> buildItems(ActivityInfo activityInfo,
			ChartConfig config) {
		List<Component> items = new ArrayList<Component>();
		// The chart is built here, so each panel build also builds a new chart from the same
		// config.
		items.add(buildFormChart(activityInfo, config));
		return items;
	}

	private Component buildFormChart(ActivityInfo activityInfo,
			ChartConfig config) {
		return formChartBuilder.build(activityInfo, config);
	}

	private Toolbar buildTBar(ActivityInfo activityInfo) {
		return chartPanelTopToolbarBuilder.build(activityInfo);
	}
}
