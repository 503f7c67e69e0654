/*
 * Declares how a window for one process data field is built from its activity's information and
 * that field.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.FieldWindow;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface DataChooserWindowBuilder {

	FieldWindow build(ActivityInfo activityInfo, DataField dataField);

}
