/*
 * Variable-set toolbar button whose only setting is the exporttozipbutton type passed to its
 * parent.
 */
package com.valdador.pwfl.form.component.button;

import com.valdador.pwfl.form.component.gadget.variableset.builder.VariableSetToolbarButton;

public class ExportToZipButton extends VariableSetToolbarButton {

    public ExportToZipButton() {
        super("exporttozipbutton");
    }
}
