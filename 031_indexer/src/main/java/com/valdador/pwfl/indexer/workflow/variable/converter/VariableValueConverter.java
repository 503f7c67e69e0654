/*
 * Builds the variable values of a whole process or of a single activity, both returned as
 * ProcessVariables.
 */
package com.valdador.pwfl.indexer.workflow.variable.converter;

import com.valdador.pwfl.indexer.workflow.variable.finder.model.ProcessVariables;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.process.Process;

public interface VariableValueConverter {

    ProcessVariables buildProcessVariableValues(Process process);

    ProcessVariables buildActivityVariableValues(Activity activity);

}
