/*
 * Builds the user-picking window for one data field: a modal, closable, fixed-size FieldWindow
 * whose id and fieldId come from the field and whose title is translated for the activity. Its
 * content is built on each call as two components in order, a horizontal filter panel of three
 * filter fields and a result table, both made by injected builders. The class keeps no state of
 * its own beyond those injected collaborators.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.field.UserTableFilterField;
import com.valdador.pwfl.form.component.field.builder.UserTableFilterFieldBuilder;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.UserTableResultTable;
import com.valdador.pwfl.form.component.panel.builder.UserTableResultTableBuilder;
import com.valdador.pwfl.form.component.window.FieldWindow;
import com.valdador.pwfl.form.constant.BundleKey;
import com.valdador.pwfl.form.constant.UserTableWindowConfig;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("userTableWindowBuilder")
public class UserTableWindowBuilderImpl implements UserTableWindowBuilder {

	@Autowired
	private UserTableFilterFieldBuilder userTableFilterFieldBuilder;

	@Autowired
	private UserTableResultTableBuilder userTableResultTableBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public FieldWindow build(ActivityInfo activityInfo, DataField dataField) {
		FieldWindow window = new FieldWindow();
		// The id is unique per field: a field with id "approver" gives
		// "approver_user_table_window".
		window.setId(buildId(dataField));
		window.setTitle(buildTitle(activityInfo));
		window.setWidth(UserTableWindowConfig.WIDTH);
		window.setResizable(false);
		window.setClosable(true);
		window.setModal(true);
		// The bare field id is stored as well, separate from the suffixed window id.
		window.setFieldId(dataField.getId());
		// The item list is built fresh per call, so windows never share component instances.
		window.setItems(buildItems(activityInfo, dataField));
		window.setShadow(false);
		window.setCls("form-usertable-window");
		return window;
	}

	private String buildId(DataField dataField) {
		return dataField.getId() + "_user_table_window";
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, BundleKey.CHOOSE_USER);
	}

	private List<Component> buildItems(ActivityInfo activityInfo, DataField dataField) {
		// List order is the order the items are added: the filter panel first, then the result
		// table.
		List<Component> items = new ArrayList<Component>();
		items.add(buildFilterPanel(activityInfo));
		items.add(buildResultTable(activityInfo, dataField));
		return items;
	}

	private Panel buildFilterPanel(ActivityInfo activityInfo) {
		Panel panel = new Panel();
		// HBOX holds the three filter fields in list order: user name, first name, last name.
		panel.setLayout(Layout.HBOX);
		panel.setBorder(false);
		panel.setItems(buildFilterPanelItems(activityInfo));
		panel.setCls("form-usertable-window-filters");
		return panel;
	}

	private List<Component> buildFilterPanelItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildUserNameFilter(activityInfo));
		items.add(buildFirstNameFilter(activityInfo));
		items.add(buildLastNameFilter(activityInfo));
		return items;
	}

	private UserTableFilterField buildUserNameFilter(ActivityInfo activityInfo) {
		// The label is translated with the same activity info as the window title, and the last
		// argument names the user property this filter applies to.
		return userTableFilterFieldBuilder.build(
				activityInfo,
				formTranslator.translateMessage(activityInfo, BundleKey.NAME),
				"userName");
	}

	private UserTableFilterField buildFirstNameFilter(ActivityInfo activityInfo) {
		return userTableFilterFieldBuilder.build(
				activityInfo,
				formTranslator.translateMessage(activityInfo, BundleKey.FIRST_NAME),
				"firstName");
	}

	private UserTableFilterField buildLastNameFilter(ActivityInfo activityInfo) {
		return userTableFilterFieldBuilder.build(
				activityInfo,
				formTranslator.translateMessage(activityInfo, BundleKey.LAST_NAME),
				"lastName");
	}

	/**
	 * The data field is passed through unchanged, so the table gets the same field the window was
	 * built for.
	 */
	private UserTableResultTable buildResultTable(ActivityInfo activityInfo,
			DataField dataField) {
		return userTableResultTableBuilder.build(activityInfo, dataField);
	}

}
