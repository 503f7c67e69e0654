/*
 * Contract for building number fields from a workflow data field, one variant for a form that may
 * be hidden and one for grid cell editing, with both variants receiving an isFloat flag.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.ExtendedNumberField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface AmountFieldBuilder {
    ExtendedNumberField build(ActivityInfo activityInfo, DataField dataField,  boolean hidden, boolean isFloat);
    ExtendedNumberField buildGridEditor(ActivityInfo activityInfo, DataField dataField, boolean isFloat);
}
