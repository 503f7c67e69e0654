/*
 * Contract for building fields that show a variable from an activity and its XPDL data field, with
 * a hidden flag passed through.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.component.field.VariableToViewField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface VariableToViewFieldBuilder  {

    public Field build(ActivityInfo activityInfo, DataField dataField, boolean hidden);

    /**
     * Takes the same inputs as build but returns the concrete VariableToViewField type.
     */
    public VariableToViewField buildToView(ActivityInfo activityInfo, DataField dataField, boolean hidden);

}
