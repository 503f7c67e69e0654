package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.panel.UserTableResultTable;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Builder responsible for creating table with users who was found by filters.
 *
 */
public interface UserTableResultTableBuilder {

	/**
	 * Method to build {@link UserTableResultTable} component.
	 * 
	 * @param activityInfo
	 *            - {@link ActivityInfo}
	 * @param dataField
	 *            - {@link DataField} for which user choose is made
	 * @return {@link UserTableResultTable}
	 */
	UserTableResultTable build(ActivityInfo activityInfo, DataField dataField);

}
