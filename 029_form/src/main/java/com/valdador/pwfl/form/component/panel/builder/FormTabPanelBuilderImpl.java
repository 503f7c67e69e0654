/*
 * Assembles the tab panel of an activity form. Both build overloads create the same base panel and
 * delegate to buildItems, the single-argument form passing a null template. The activity tab
 * always comes first; in simulation three fixed tabs follow, otherwise each further tab is added
 * only when FormUtils.isFormPanelTabActive approves its flag, given the process data setting that
 * says whether the activity governs tab visibility.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.TabPanel;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.tab.activity.ActivityTabBuilder;
import com.valdador.pwfl.form.tab.description.DescriptionTabBuilder;
import com.valdador.pwfl.form.tab.documents.DocumentsTabBuilder;
import com.valdador.pwfl.form.tab.history.HistoryTabBuilder;
import com.valdador.pwfl.form.tab.info.InfoTabBuilder;
import com.valdador.pwfl.form.tab.processmap.ProcessMapTabBuilder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("formTabPanelBuilder")
public class FormTabPanelBuilderImpl implements FormTabPanelBuilder {

	@Autowired
	private ActivityTabBuilder activityTabBuilder;
	@Autowired
	private InfoTabBuilder infoTabBuilder;
	@Autowired
	private DescriptionTabBuilder descriptionTabBuilder;
	@Autowired
	private HistoryTabBuilder historyTabBuilder;

	/**
	 * Optional for injection; outside simulation buildItems calls processDataService on every
	 * request and the documents and map builders whenever their tabs are active, so any context
	 * reaching those paths needs them present.
	 */
	@Autowired(required = false)
	private DocumentsTabBuilder documentsTabBuilder;
	@Autowired(required = false)
	private ProcessMapTabBuilder processMapTabBuilder;
	@Autowired(required = false)
	private ProcessDataService processDataService;

	@Override
	public TabPanel build(ActivityInfo activityInfo) {
		TabPanel panel = buildBase();
		panel.setItems(buildItems(activityInfo, null));
		return panel;
	}

	private TabPanel buildBase() {
		TabPanel panel = new TabPanel();
		panel.setBodyBorder(false);
		panel.setBodyCls("tab-panel-containter");
		panel.setFlex(WidthAndHeight.FULL_FLEX);
		return panel;
	}

	private List<Component> buildItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
		List<Component> items = new ArrayList<>();
		// A null template selects the single-argument activity tab build; this is the path taken
		// by build(ActivityInfo).
		if (formTemplate == null) {
			items.add(activityTabBuilder.build(activityInfo));
		} else {
			items.add(activityTabBuilder.build(activityInfo, formTemplate));
		}

		// Simulation returns early with activity, info, description and history tabs in that
		// order, skipping the documents and map tabs and every visibility flag.
		if (SimulationUtils.isInSimulation()) {
			items.add(infoTabBuilder.build(activityInfo));
			items.add(descriptionTabBuilder.build(activityInfo));
			items.add(historyTabBuilder.build(activityInfo));
			return items;
		}

		// Boolean.parseBoolean yields true only for "true" in any letter case, so a missing
		// setting (null) or any other text such as "yes" gives false.
		boolean isVisibilityManagedByActivity = Boolean.parseBoolean(processDataService
				.getProcessData(activityInfo.getProcessDefId(), activityInfo.getActivityDefId(), "taskTabSettingsVisability"));
		// Outside simulation the tab order is activity, documents, info, description, history,
		// map; each flag is checked on its own, so any subset may appear.
		if (FormUtils.isFormPanelTabActive(activityInfo, "showDocumentsPanel", isVisibilityManagedByActivity)) {
			items.add(documentsTabBuilder.build(activityInfo));
		}
		if (FormUtils.isFormPanelTabActive(activityInfo, "showInfoPanel", isVisibilityManagedByActivity)) {
			items.add(infoTabBuilder.build(activityInfo));
		}
		if (FormUtils.isFormPanelTabActive(activityInfo, "showDescriptionPanel", isVisibilityManagedByActivity)) {
			items.add(descriptionTabBuilder.build(activityInfo));
		}
		if (FormUtils.isFormPanelTabActive(activityInfo, "showHistoryPanel", isVisibilityManagedByActivity)) {
			items.add(historyTabBuilder.build(activityInfo));
		}
		if (FormUtils.isFormPanelTabActive(activityInfo, "showMapPanel", isVisibilityManagedByActivity)) {
			items.add(processMapTabBuilder.build(activityInfo));
		}

		return items;
	}

	@Override
	public TabPanel build(ActivityInfo activityInfo, FormTemplate formTemplate) {
		TabPanel panel = buildBase();
		panel.setItems(buildItems(activityInfo, formTemplate));
		return panel;
	}

}
