/*
 * Builds variable values by reading the package id, definition version and definition id from a
 * process definition and passing them, with the process or activity ids, to VariableFinder. An
 * activity has no definition of its own here, so it uses the definition of its owning process.
 */
package com.valdador.pwfl.indexer.workflow.variable.converter.impl;

import com.valdador.pwfl.indexer.workflow.variable.converter.VariableValueConverter;
import com.valdador.pwfl.indexer.workflow.variable.finder.VariableFinder;
import com.valdador.pwfl.indexer.workflow.variable.finder.model.ProcessVariables;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VariableValueConverterImpl implements VariableValueConverter {

    @Autowired
    private VariableFinder variableFinder;

    @Override
    public ProcessVariables buildProcessVariableValues(Process process) {
        ProcessDefinition processDefinition = process.getProcessDefinition();
        return variableFinder.getVariablesForProcess(process.getProcessId(), processDefinition.getPackageId(),
                processDefinition.getProcessDefinitionVersion(), processDefinition.getProcessDefinitionId());
    }

    @Override
    public ProcessVariables buildActivityVariableValues(Activity activity) {
        // activity.getProcess() and its definition must be non-null, or this chain of calls throws
        // a NullPointerException.
        ProcessDefinition processDefinition = activity.getProcess().getProcessDefinition();

        return variableFinder.getVariablesForActivity(activity.getProcessId(), activity.getActivityId(),
                processDefinition.getPackageId(), processDefinition.getProcessDefinitionVersion(),
                processDefinition.getProcessDefinitionId());
    }
}
