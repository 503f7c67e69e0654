/*
 * Contract for building a checkbox group from activity context and a workflow data field,
 * optionally hidden.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.CheckboxGroup;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface CheckboxGroupBuilder {
    CheckboxGroup build(ActivityInfo activityInfo, DataField dataField, boolean hidden);
}
