/*
 * Variable-set toolbar button whose only setting is the exporttopdfbutton type passed to its
 * parent.
 */
package com.valdador.pwfl.form.component.button;

import com.valdador.pwfl.form.component.gadget.variableset.builder.VariableSetToolbarButton;

public class ExportToPdfButton extends VariableSetToolbarButton {

    public ExportToPdfButton() {
        super("exporttopdfbutton");
    }
}
