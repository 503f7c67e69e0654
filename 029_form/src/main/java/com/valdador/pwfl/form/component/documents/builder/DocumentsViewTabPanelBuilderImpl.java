/*
 * Builds the collapsible documents-view side panel, which wraps one tab panel holding a container
 * for each document of the activity. Both public build methods share buildBase; the one-argument
 * form always collapses to the right, while the template form reads the documents view location
 * from the template settings. The panel starts hidden when the activity has no documents, keeps
 * its state under one fixed state id, and carries five tools made by injected builders selected by
 * qualifier name. Each document container is built with its position in the list and the
 * activity's process, activity and right-key identifiers.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.documents.DocumentViewTabPanelItemContainer;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.TabPanel;
import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Settings;
import com.valdador.pwfl.form.util.enumeration.CollapseDirection;
import com.valdador.pwfl.form.util.enumeration.DocumentsViewLocation;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("documentsViewTabPanelBuilder")
public class DocumentsViewTabPanelBuilderImpl implements DocumentsViewTabPanelBuilder {

	/**
	 * All five tool builders share one interface, so each Qualifier decides which implementation
	 * fills the field.
	 */
	@Autowired
	@Qualifier("refreshDocumentsViewToolBuilder")
	private DocumentsViewTabPanelToolBuilder refreshDocumentsViewToolBuilder;

	@Autowired
	@Qualifier("maximizeDocumentsViewToolBuilder")
	private DocumentsViewTabPanelToolBuilder maximizeDocumentsViewToolBuilder;

	@Autowired
	@Qualifier("minimizeDocumentsViewToolBuilder")
	private DocumentsViewTabPanelToolBuilder minimizeDocumentsViewToolBuilder;

	@Autowired
	@Qualifier("pinDocumentsViewToolBuilder")
	private DocumentsViewTabPanelToolBuilder pinDocumentsViewToolBuilder;

	@Autowired
	@Qualifier("unpinDocumentsViewToolBuilder")
	private DocumentsViewTabPanelToolBuilder unpinDocumentsViewToolBuilder;

	@Autowired
	private DocumentViewTabPanelItemContainerBuilder documentViewTabPanelItemContainerBuilder;

	@Override
	public Panel build(ActivityInfo activityInfo) {
		Panel panel = buildBase(activityInfo);
		panel.setCollapseDirection(CollapseDirection.RIGHT);
		return panel;
	}

	private Panel buildBase(ActivityInfo activityInfo) {
		Panel panel = new Panel();
		panel.setAnimCollapse(false);
		panel.setCollapsible(true);
		panel.setTitleCollapse(false);
		panel.setCls("documents-view-panel");
		panel.setBodyCls("documents-view-panel-body");
		panel.setWidth(WidthAndHeight.DOCUMENTS_PANEL_INIT_WIDTH);
		panel.setMinHeight(WidthAndHeight.DOCUMENTS_PANEL_MIN_HEIGHT);
		// CollectionUtils.isEmpty treats a null list like an empty one, so an activity without
		// documents yields a hidden panel with an empty tab panel.
		panel.setHidden(buildHidden(activityInfo));
		panel.setHideMode("visibility");
		panel.setItemId("documentsViewPanel");
		// The state id is a constant, so every panel built here saves and restores its state under
		// the same key, whatever the activity.
		panel.setStateful(true);
		panel.setStateId(buildStateId());
		panel.setTools(buildTools(activityInfo));
		panel.setLayout(Layout.ANCHOR);

		TabPanel tab = new TabPanel();
		tab.setBorder(false);
		tab.setCls("x4-secondary-tabpanel");
		tab.setBodyCls("documents-view-tabpanel-body");
		tab.setItems(buildItems(activityInfo));
		tab.setMaxTabWidth(WidthAndHeight.DOCUMENT_VIEW_PANEL_TAB_MAX_WIDTH);

		// The panel body is exactly one component, the tab panel, held in an immutable singleton
		// list.
		List<Component> components = Collections.singletonList(tab);
		panel.setItems(components);

		return panel;
	}

	private Boolean buildHidden(ActivityInfo activityInfo) {
		return CollectionUtils.isEmpty(activityInfo.getDocuments());
	}

	private String buildStateId() {
		return "state_id_documents_view_tab_panel";
	}

	/**
	 * Tools appear in insertion order: pin, unpin, maximize, minimize, refresh.
	 */
	private List<Tool> buildTools(ActivityInfo activityInfo) {
		List<Tool> tools = new ArrayList<>();
		tools.add(buildPinTool(activityInfo));
		tools.add(buildUnpinTool(activityInfo));
		tools.add(buildMaximizeTool(activityInfo));
		tools.add(buildMinimizeTool(activityInfo));
		tools.add(buildRefreshTool(activityInfo));
		return tools;
	}

	private Tool buildRefreshTool(ActivityInfo activityInfo) {
		return refreshDocumentsViewToolBuilder.build(activityInfo);
	}

	private Tool buildMaximizeTool(ActivityInfo activityInfo) {
		return maximizeDocumentsViewToolBuilder.build(activityInfo);
	}

	private Tool buildMinimizeTool(ActivityInfo activityInfo) {
		return minimizeDocumentsViewToolBuilder.build(activityInfo);
	}

	private Tool buildPinTool(ActivityInfo activityInfo) {
		return pinDocumentsViewToolBuilder.build(activityInfo);
	}

	private Tool buildUnpinTool(ActivityInfo activityInfo) {
		return unpinDocumentsViewToolBuilder.build(activityInfo);
	}

	/**
	 * Index counts from zero in iteration order; with three documents the containers get indexes
	 * 0, 1 and 2. With no documents the list stays empty.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(activityInfo.getDocuments())) {
			int index = 0;
			for (Document document : activityInfo.getDocuments()) {
				DocumentViewTabPanelItemContainer container = documentViewTabPanelItemContainerBuilder.build(document, index,
						activityInfo.getProcessDefId(), activityInfo.getProcessId(), activityInfo.getActivityDefId(),
						activityInfo.getActivityId(), activityInfo.getProcessRightKey());
				items.add(container);
				index++;
			}
		}
		return items;
	}

	@Override
	public Panel build(ActivityInfo activityInfo, FormTemplate formTemplate) {
		Panel panel = buildBase(activityInfo);
		panel.setCollapseDirection(buildCollapseDirection(formTemplate));
		return panel;
	}

	/**
	 * Only a LEFT location gives a left collapse; every other value maps to RIGHT, matching the
	 * one-argument build.
	 */
	private CollapseDirection buildCollapseDirection(FormTemplate formTemplate) {
		Settings settings = formTemplate.getSettings();
		switch (DocumentsViewLocation.getByName(settings.getDocumentsViewLocation())) {
		case LEFT:
			return CollapseDirection.LEFT;
		default:
			return CollapseDirection.RIGHT;
		}
	}

}
