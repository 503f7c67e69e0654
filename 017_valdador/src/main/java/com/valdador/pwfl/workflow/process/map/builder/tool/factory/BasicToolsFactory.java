/*
 * Supplies the default set of workflow tools as one list.
 */
package com.valdador.pwfl.workflow.process.map.builder.tool.factory;

import com.valdador.pwfl.workflow.process.map.builder.tool.CreateActivityTool;
import com.valdador.pwfl.workflow.process.map.builder.tool.CreateTransitionTool;
import com.valdador.pwfl.workflow.process.map.builder.tool.CreateVariableTool;
import com.valdador.pwfl.workflow.process.map.builder.tool.SetProcessIdTool;
import com.valdador.pwfl.workflow.process.map.builder.tool.SetProcessNameTool;
import com.valdador.pwfl.workflow.process.map.builder.tool.WorkflowTool;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class BasicToolsFactory {

    /**
     * Each call builds five new tool instances, so no tool state is shared between callers. They
     * come in a fixed order: process id, process name, activity, transition, variable. The list is
     * unmodifiable, so adding or removing items throws UnsupportedOperationException.
     */
    public List<WorkflowTool> getTools() {
        return List.of(new SetProcessIdTool(),
                new SetProcessNameTool(),
                new CreateActivityTool(),
                new CreateTransitionTool(),
                new CreateVariableTool());
    }
}
