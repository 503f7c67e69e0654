/*
 * Builds a modal, closable window that holds one data chooser table for a single process data
 * field. The table comes from the injected table builder and the title from the injected
 * translator, and both get the same activity information. The window id depends only on the field
 * id. The saved-state id also adds the process and activity definition ids, so the same field
 * keeps separate saved state in each activity.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.WindowDataChooserTable;
import com.valdador.pwfl.form.component.panel.builder.WindowDataChooserTableBuilder;
import com.valdador.pwfl.form.component.window.FieldWindow;
import com.valdador.pwfl.form.constant.DataChooserWindowConfig;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("dataChooserWindowBuilder")
public class DataChooserWindowBuilderImpl implements DataChooserWindowBuilder {

	@Autowired
	private WindowDataChooserTableBuilder windowDataChooserTableBuilder;
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public FieldWindow build(ActivityInfo activityInfo, DataField dataField) {
		FieldWindow window = new FieldWindow();
		// For a field with id "amount" the id is "amount_data_chooser_window".
		window.setId(buildId(dataField));
		window.setLayout(Layout.FIT);
		window.setWidth(DataChooserWindowConfig.WIDTH);
		window.setHeight(DataChooserWindowConfig.HEIGHT);
        window.setMinWidth(DataChooserWindowConfig.MIN_WIDTH);
        window.setMinHeight(DataChooserWindowConfig.MIN_HEIGHT);
		window.setClosable(true);
		window.setModal(true);
		window.setConstrainHeader(true);
		// Stateful windows need the state id set next; it is built per process, activity and
		// field.
		window.setStateful(true);
		window.setStateId(buildStateId(activityInfo, dataField));
		window.setTitle(buildTitle(activityInfo));
		window.setItems(buildItems(activityInfo, dataField));
		// Keeps the field id on the window so the chosen value can be tied back to its field.
		window.setFieldId(dataField.getId());
		window.setShadow(false);
		window.setCls("form-window-datachooser");

		return window;
	}

	private String buildId(DataField dataField) {
		return dataField.getId() + "_data_chooser_window";
	}

	/**
	 * For process "P1", activity "A1" and field "amount" the result is
	 * "state_id_P1_A1_amount_data_chooser_window".
	 */
	private String buildStateId(ActivityInfo activityInfo,
			DataField dataField) {
		StringBuffer stateId = new StringBuffer();
		stateId.append("state_id_");
		stateId.append(activityInfo.getProcessDefId());
		stateId.append("_");
		stateId.append(activityInfo.getActivityDefId());
		stateId.append("_");
		stateId.append(dataField.getId());
		stateId.append("_data_chooser_window");
		return stateId.toString();
	}

	private String buildTitle(ActivityInfo activityInfo) {
		// The title is a message key translated through the activity's information.
		return formTranslator.translateMessage(activityInfo, "Wybierz_wartosc");
	}

	private List<Component> buildItems(ActivityInfo activityInfo,
                                       DataField dataField) {
		// The list always holds exactly one item, the chooser table, which the fit layout sizes to
		// the window.
		List<Component> items = new ArrayList<Component>();
		items.add(buildWindowDataChooserTable(activityInfo, dataField));
		return items;
	}

	private WindowDataChooserTable buildWindowDataChooserTable(
                                                               ActivityInfo activityInfo, DataField dataField) {
		return windowDataChooserTableBuilder.build(activityInfo, dataField);
	}

}
