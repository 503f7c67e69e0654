/*
 * Builds the tool that resets the column settings of a variable-set table. build creates a new
 * Tool with an id taken from the table id, the REFRESH tool type and a tooltip translated for the
 * activity.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("resetVariableSetColumnsToolBuilder")
public class ResetVariableSetColumnsToolBuilderImpl implements VariableSetToolBuilder {

  @Autowired
  private FormTranslator formTranslator;

  @Override
  public Tool build(ActivityInfo activityInfo, String tableId) {
    Tool tool = new Tool();
    tool.setId(buildId(tableId));
    tool.setType(ToolType.REFRESH);
    tool.setTooltip(buildTooltip(activityInfo));
    return tool;
  }

  private String buildId(String tableId) {
    // A fixed suffix is appended, so "t1" gives "t1_reset_columns_tool".
    return tableId + "_reset_columns_tool";
  }

  private String buildTooltip(ActivityInfo activityInfo) {
    // The tooltip text comes from the translator, using the activity and a fixed message key.
    return formTranslator.translateMessage(activityInfo, "Przywroc_domyslne_ustawienia_tabeli");
  }

}
