/*
 * Builds the toolbar tool that auto-sizes the columns of a variable-set table. build creates a new
 * Tool and sets three things on it: an id derived from the table id, the AUTO_SIZE_COLUMNS type,
 * and a tooltip translated for the given activity.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("autoSizeVariableSetColumnsToolBuilder")
public class AutoSizeVariableSetColumnsToolBuilderImpl implements VariableSetToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo, String tableId) {
        Tool tool = new Tool();
        tool.setId(buildId(tableId));
        tool.setType(ToolType.AUTO_SIZE_COLUMNS);
        tool.setTooltip(buildTooltip(activityInfo));
        return tool;
    }

    private String buildId(String tableId) {
        // The id is the table id plus a fixed suffix, so "t1" gives "t1_auto_size_columns_tool". A
        // null table id gives "null_auto_size_columns_tool".
        return tableId + "_auto_size_columns_tool";
    }

    private String buildTooltip(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Dopasuj_automatycznie_szerokosc_kolumn");
    }

}
