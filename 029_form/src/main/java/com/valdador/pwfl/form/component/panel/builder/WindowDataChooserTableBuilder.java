package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.panel.WindowDataChooserTable;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Builder responsible for creating table with data for
 * {@link DataChooserField}.
 *
 */
public interface WindowDataChooserTableBuilder {

	/**
	 * Method to build {@link WindowDataChooserTable} component.
	 * 
	 * @param activityInfo
	 *            - {@link ActivityInfo}
	 * @param dataField
	 *            - {@link DataField} , which has {@link DataChooserField} set
	 * @return {@link WindowDataChooserTable}
	 */
	WindowDataChooserTable build(ActivityInfo activityInfo, DataField dataField);

}
