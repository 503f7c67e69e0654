/*
 * Builds a header container holding two labels with the translated process and activity names for
 * one activity. build gets the labels from buildBase and, unless SimulationUtils reports a
 * simulation, appends the components returned by a SequentialItemsBuilder fetched from the Spring
 * context. It then sets a horizontal box layout.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.label.Label;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.LayoutConfig;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.Arrays;
import java.util.LinkedList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("activityInfoContainerBuilder")
public class ActivityInfoContainerBuilderImpl implements ActivityInfoContainerBuilder {

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Container build(ActivityInfo activityInfo) {
		Container base = buildBase(activityInfo);
		if (!SimulationUtils.isInSimulation()) {
			SequentialItemsBuilder sequentialItemsBuilder = SpringContext.getBean(SequentialItemsBuilder.class);
			sequentialItemsBuilder.build(activityInfo, false).forEach((component) -> {
				base.getItems().add(component);
			});
		}
		LayoutConfig layoutConfig = new LayoutConfig();
		layoutConfig.setType(Layout.HBOX);
		base.setLayout(layoutConfig);
		return base;
	}

	private Container buildBase(ActivityInfo activityInfo) {
		Label processLabel = new Label();
		// Both labels get flex 1, so in the horizontal layout they share spare width equally.
		processLabel.setFlex(1f);
		processLabel.setHtml("<span class='activity-info-label' style='margin-top: 5px'>"
				+ formTranslator.translateMessage(activityInfo, "Nazwa_procesu") + ":</span>"
				+ "<span class='activity-info-value'>" + formTranslator.translateProcessName(activityInfo) + "</span>");

		Label activityLabel = new Label();
		activityLabel.setFlex(1f);
		activityLabel.setHtml("<span class='activity-info-label' style='margin-top: 5px'>"
				+ formTranslator.translateMessage(activityInfo, "Zadanie") + ":</span><span class='activity-info-value'>"
				+ StringEscapeUtils.escapeHtml4(formTranslator.translateActivityName(activityInfo)) + "</span>");

		Container container = new Container();
		container.setCls("content-header form-tab-header activity-info-container");
		// A LinkedList wraps the fixed-size Arrays.asList result so build can add items later;
		// adding straight to the asList view would throw UnsupportedOperationException.
		container.setItems(new LinkedList<>(Arrays.asList(processLabel, activityLabel)));
		return container;
	}

}
