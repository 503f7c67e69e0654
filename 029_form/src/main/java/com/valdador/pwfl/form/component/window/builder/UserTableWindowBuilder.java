package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.FieldWindow;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Builds a FieldWindow for one Shark DataField of an activity, with the same signature as
 * DataChooserWindowBuilder.
 */
public interface UserTableWindowBuilder {

	/**
	 * Creates a new {@link FieldWindow}.
	 * 
	 * @param activityInfo
	 *            a parameter contains information about an activity
	 * @param dataField
	 *            a Shark field element
	 * @return new instance of {@link FieldWindow}
	 */
	FieldWindow build(ActivityInfo activityInfo, DataField dataField);

}
