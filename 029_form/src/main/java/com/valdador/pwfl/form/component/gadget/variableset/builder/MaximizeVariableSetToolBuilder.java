/*
 * Builds the maximize tool for a variable-set table. build creates a new Tool with an id taken
 * from the table id, the MAXIMIZE type and a tooltip translated for the activity. This tool stays
 * visible, while the minimize tool starts hidden.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("maximizeVariableSetToolBuilder")
public class MaximizeVariableSetToolBuilder implements VariableSetToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo, String tableId) {
        Tool tool = new Tool();
        tool.setId(buildId(tableId));
        tool.setType(ToolType.MAXIMIZE);
        tool.setTooltip(buildTooltip(activityInfo));
        return tool;
    }

    private String buildId(String tableId) {
        // A fixed suffix is appended, so "t1" gives "t1_maximize_tool". Tool ids are distinct as
        // long as table ids are.
        return tableId + "_maximize_tool";
    }

    private String buildTooltip(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Maksymalizuj_tabele");
    }
}
