/*
 * Builds the minimize tool for a variable-set table. build creates a new Tool with an id taken
 * from the table id, the MINIMIZE type and a translated tooltip, and marks the tool hidden so it
 * is not shown at first.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("minimizeVariableSetToolBuilder")
public class MinimizeVariableSetToolBuilder implements VariableSetToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo, String tableId) {
        Tool tool = new Tool();
        tool.setId(buildId(tableId));
        tool.setType(ToolType.MINIMIZE);
        // The hidden flag is the only setting that differs from the maximize builder. This builder
        // never sets the flag back to visible.
        tool.setHidden(true);
        tool.setTooltip(buildTooltip(activityInfo));
        return tool;
    }

    private String buildId(String tableId) {
        // A fixed suffix is appended, so "t1" gives "t1_minimize_tool".
        return tableId + "_minimize_tool";
    }

    private String buildTooltip(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Minimalizuj_tabele");
    }

}
