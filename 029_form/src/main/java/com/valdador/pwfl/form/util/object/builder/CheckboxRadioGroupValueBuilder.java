/*
 * Contract for deriving a CheckboxRadioGroupValue from an activity's context and one XPDL
 * DataField.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CheckboxRadioGroupValue;

import org.enhydra.shark.xpdl.elements.DataField;

public interface CheckboxRadioGroupValueBuilder {

	CheckboxRadioGroupValue build(ActivityInfo activityInfo, DataField dataField);
	
}
