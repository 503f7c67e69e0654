/*
 * A form builder bean that produces the toggle tool for a variable-set table. It gives the tool an
 * id derived from the table id, the TOGGLE type, and a tooltip translated for the activity.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.constant.BundleKey;
import com.valdador.pwfl.form.constant.Id;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the tool that folds a variable set up and out, the only tool of a mobile form's table.
 */
@Builder("toggleVariableSetToolBuilder")
public class ToggleVariableSetToolBuilder implements VariableSetToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo, String tableId) {
        Tool tool = new Tool();
        // The fixed postfix makes the tool id follow the table id, so the same table id always
        // yields the same tool id.
        tool.setId(tableId + Id.VARIABLE_SET_TOGGLE_TOOL_ID_POSTFIX);
        tool.setType(ToolType.TOGGLE);
        // The tooltip text comes from the translator for the given activity, under the
        // TOGGLE_TABLE key.
        tool.setTooltip(formTranslator.translateMessage(activityInfo, BundleKey.TOGGLE_TABLE));
        return tool;
    }

}
