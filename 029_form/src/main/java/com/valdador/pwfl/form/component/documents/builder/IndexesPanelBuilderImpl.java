/*
 * Builds a framed indexes panel that starts collapsed and expands when its title is clicked, with
 * its title taken from formTranslator for the activity. Its body holds a single label showing a
 * translated message, so the panel's content is just that text when built.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.label.Label;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("indexesPanelBuilder")
public class IndexesPanelBuilderImpl implements IndexesPanelBuilder {

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Panel build(ActivityInfo activityInfo) {
		Panel panel = new Panel("indexespanel");
		panel.setFrame(true);
		panel.setTitle(buildTitle(activityInfo));
		panel.setCollapsible(true);
		panel.setTitleCollapse(true);
		// The panel starts collapsed; because titleCollapse is true, clicking the title expands
		// it.
		panel.setCollapsed(true);
		panel.setItemId("indexesPanel");
		panel.setCls("indexes-panel");
		panel.setBodyCls("indexes-form");
		panel.setWidth(WidthAndHeight.INDEXES_PANEL_WIDTH);
		panel.setItems(buildItems(activityInfo));
		return panel;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Indeksy");
	}

	/**
	 * Returns a mutable list holding exactly one label.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		items.add(buildLabel(activityInfo));
		return items;
	}

	private Label buildLabel(ActivityInfo activityInfo) {
		Label label = new Label();
		label.setCls("indexes-form-label");
		label.setText(buildLabelText(activityInfo));
		return label;
	}

	private String buildLabelText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Nie_wybrano_klasy_dokumentow");
	}

}
