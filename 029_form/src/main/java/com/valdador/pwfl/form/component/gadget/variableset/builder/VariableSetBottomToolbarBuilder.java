/*
 * Contract for building the bottom toolbar of a variable set table and for appending a DtButton or
 * a Fill to the toolbar that a VariableSet already holds.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.gadget.variableset.DtButton;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSet;
import com.valdador.pwfl.form.component.toolbar.Fill;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface VariableSetBottomToolbarBuilder {
    Toolbar build(ActivityInfo activityInfo, String tableId, boolean defaultButtons);

    VariableSet addDtButton(VariableSet variableSet, DtButton button);

    VariableSet addFill(VariableSet variableSet, Fill fill);
}
