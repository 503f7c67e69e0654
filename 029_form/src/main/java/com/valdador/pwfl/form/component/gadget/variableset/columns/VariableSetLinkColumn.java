/*
 * Only passes its own fixed identifier string to the VariableSetColumn constructor and adds no
 * other behaviour.
 */
package com.valdador.pwfl.form.component.gadget.variableset.columns;

import com.valdador.pwfl.form.component.gadget.variableset.VariableSetColumn;

public class VariableSetLinkColumn extends VariableSetColumn {

    public VariableSetLinkColumn() {
        super("variablesetlinkcolumn");
    }

}
