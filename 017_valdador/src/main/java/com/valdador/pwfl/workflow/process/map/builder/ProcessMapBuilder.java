/*
 * Declares the steps for assembling a process map: process id and name, activities, direct
 * transitions from an origin id to a target id, typed variables, and build returning the Package.
 */
package com.valdador.pwfl.workflow.process.map.builder;

import com.valdador.pwfl.workflow.process.map.Package;
import com.valdador.pwfl.workflow.process.map.VariableType;

public interface ProcessMapBuilder {

    void setProcessId(String processId);

    void setProcessName(String processName);

    void createActivity(String activityId, String activityName);

    void createDirectTransition(String originId, String targetId);

    void createVariable(String variableId, String variableKey, VariableType variableType);

    Package build();
}
