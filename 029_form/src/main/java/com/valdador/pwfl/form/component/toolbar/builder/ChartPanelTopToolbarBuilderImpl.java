/*
 * Builds a toolbar holding exactly one item, the save-chart button, by delegating that button's
 * construction to an injected builder and wrapping the result in a fresh Toolbar. Each call
 * creates a new Toolbar and a new item list.
 */
package com.valdador.pwfl.form.component.toolbar.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.SaveChartButton;
import com.valdador.pwfl.form.component.button.builder.SaveChartButtonBuilder;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("chartPanelTopToolbarBuilder")
public class ChartPanelTopToolbarBuilderImpl implements ChartPanelTopToolbarBuilder {

	/**
	 * Spring injects this field. build depends on it being present, because buildSaveChartButton
	 * calls it directly.
	 */
	@Autowired
	private SaveChartButtonBuilder saveChartButtonBuilder;

	@Override
	public Toolbar build(ActivityInfo activityInfo) {
		Toolbar toolbar = new Toolbar();
		toolbar.setItems(buildItems(activityInfo));
		return toolbar;
	}

	private List<Component> buildItems(ActivityInfo activityInfo) {
		// Any component added to this list becomes another toolbar item.
		List<Component> items = new ArrayList<>();
		items.add(buildSaveChartButton(activityInfo));
		return items;
	}

	private SaveChartButton buildSaveChartButton(ActivityInfo activityInfo) {
		return saveChartButtonBuilder.build(activityInfo);
	}

}
