/*
 * Declares the operations for assembling a ProcessMap: set its id and name, add activities,
 * labelled transitions and typed variables, with build returning the result.
 */
package com.valdador.pwfl.workflow.process.map;

/**
 * Builder for {@link ProcessMap}
 */
public interface ProcessMapBuilder {

    void setProcessId(String processId);

    void setProcessName(String processName);

    void createActivity(String activityId, String activityName);

    void createTransition(String from, String to, String label);

    void createVariable(String variableId, String variableName, VariableType variableType);

    ProcessMap build();
}
