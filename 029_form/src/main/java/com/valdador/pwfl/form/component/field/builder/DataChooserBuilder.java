/*
 * Contract for building data chooser fields from a workflow data field in three ways: with
 * activity info and a disableReadOnly flag, with an activity form and an active process name, or
 * as a grid editor.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.DataChooser;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface DataChooserBuilder {
    DataChooser build(ActivityInfo activityInfo, DataField dataField, boolean disableReadOnly);
    DataChooser build(ActivityForm activityForm, DataField dataField, String activeProcess);
    DataChooser buildGridEditor(ActivityInfo activityInfo, DataField dataField);
}
