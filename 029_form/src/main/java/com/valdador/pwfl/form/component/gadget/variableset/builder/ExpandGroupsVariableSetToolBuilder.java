/*
 * Builds the expand-groups tool for one variable set table, combining the EXPAND_GROUPS tool type
 * with an id derived from the table id and a translated tooltip.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("expandGroupsVariableSetToolBuilder")
public class ExpandGroupsVariableSetToolBuilder implements VariableSetToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo, String tableId) {
        Tool tool = new Tool();
        tool.setId(buildId(tableId));
        tool.setType(ToolType.EXPAND_GROUPS);
        tool.setTooltip(buildTooltip(activityInfo));
        return tool;
    }

    /**
     * With tableId "t1" the id is "t1_expand_groups", distinct from the collapse tool's
     * "t1_collapse_groups" for the same table.
     */
    private String buildId(String tableId) {
        return tableId + "_expand_groups";
    }

    private String buildTooltip(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Rozwin_grupy");
    }
}
