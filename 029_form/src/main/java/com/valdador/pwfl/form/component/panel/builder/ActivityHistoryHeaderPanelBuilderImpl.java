/*
 * Builds an activity-history header: a container with the header CSS classes holding a single
 * label with the given text, laid out as HBOX. buildBase creates the container and label, and
 * build adds the layout config afterwards.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.label.Label;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.LayoutConfig;

import java.util.Arrays;
import java.util.LinkedList;

@Builder("activityHistoryHeaderPanelBuilder")
public class ActivityHistoryHeaderPanelBuilderImpl implements ActivityHistoryHeaderPanelBuilder {

	@Override
	public Container build(String headerText) {
		Container base = buildBase(headerText);
		LayoutConfig layoutConfig = new LayoutConfig();
		layoutConfig.setType(Layout.HBOX);
		base.setLayout(layoutConfig);
		return base;
	}

	private Container buildBase(String headerText) {
		Label activityLabel = new Label();
		activityLabel.setText(headerText);
		Container container = new Container();
		container.setCls("content-header activity-history-header");
		// Wrapping the fixed-size Arrays.asList result in a LinkedList gives callers an items list
		// they can still add to or remove from.
		container.setItems(new LinkedList<>(Arrays.asList(activityLabel)));
		return container;
	}

}
