/*
 * Defines one contract that builds a Tool from activity information and a variable set id.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface VariableSetToolBuilder {

    Tool build(ActivityInfo activityInfo, String variableSetId);

}
