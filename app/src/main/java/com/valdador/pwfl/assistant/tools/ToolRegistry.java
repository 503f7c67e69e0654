/*
 * Keeps one fixed list of tool definitions and answers two questions from it: which tools an agent
 * type has, and which tool class an action names. createTool finds the definition by agent type
 * and name, then has Jackson bind the payload map to that class. A failed lookup or a failed
 * binding both surface as ToolCreationException.
 */
package com.valdador.pwfl.assistant.tools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.agent.main.tools.ActivitiesVariablesAgentTool;
import com.valdador.pwfl.assistant.agent.main.tools.TransitionsAgentTool;
import com.valdador.pwfl.assistant.agent.transition.tools.CreateAcceptButtonsOnActivityTool;
import com.valdador.pwfl.assistant.agent.transition.tools.SetGatewayAsOutgoingTransitionFromSourceActivityIdTool;
import com.valdador.pwfl.assistant.agent.transition.tools.UpdateAcceptButtonsOnActivityTool;
import com.valdador.pwfl.assistant.agent.variable.tools.AssignVariableToActivityTool;
import com.valdador.pwfl.assistant.agent.variable.tools.CheckActivitiesExistByActivityNameTool;
import com.valdador.pwfl.assistant.agent.variable.tools.CheckVariablesExistByVariableNameTool;
import com.valdador.pwfl.assistant.agent.variable.tools.CreateVariablesTool;
import com.valdador.pwfl.assistant.agent.variable.tools.DeleteVariableAssignmentToActivityTool;
import com.valdador.pwfl.assistant.agent.variable.tools.GetAllVariablesTool;
import com.valdador.pwfl.assistant.agent.variable.tools.GetProcessNameTool;
import com.valdador.pwfl.assistant.agent.variable.tools.SetProcessNameTool;
import com.valdador.pwfl.assistant.agent.variable.tools.UpdateActivityTool;
import com.valdador.pwfl.assistant.agent.variable.tools.UpdateVariableAssignmentToActivityTool;
import com.valdador.pwfl.assistant.agent.variable.tools.UpdateVariableTool;

import java.util.List;
import java.util.Map;

/**
 * The tools of each agent type, and the creation of a tool from the payload of an action.
 */
public class ToolRegistry {

    /**
     * Both lookups scan this list in order. A name may repeat across types (answer_to_agent is
     * both the variable and the transition answer), so the type is part of the match, and for the
     * same type and name the first entry wins.
     */
    private static final List<ToolDefinition> DEFINITIONS = List.of(
            ActivitiesVariablesAgentTool.DEFINITION,
            AssignVariableToActivityTool.DEFINITION,
            CheckActivitiesExistByActivityNameTool.DEFINITION,
            CheckVariablesExistByVariableNameTool.DEFINITION,
            CreateAcceptButtonsOnActivityTool.DEFINITION,
            CreateVariablesTool.DEFINITION,
            DeleteVariableAssignmentToActivityTool.DEFINITION,
            GetAllVariablesTool.DEFINITION,
            GetProcessNameTool.DEFINITION,
            SetGatewayAsOutgoingTransitionFromSourceActivityIdTool.DEFINITION,
            SetProcessNameTool.DEFINITION,
            TransitionsAgentTool.DEFINITION,
            UpdateAcceptButtonsOnActivityTool.DEFINITION,
            UpdateActivityTool.DEFINITION,
            UpdateVariableAssignmentToActivityTool.DEFINITION,
            UpdateVariableTool.DEFINITION,
            AnswerTool.FINAL_ANSWER,
            AnswerTool.VARIABLE_ANSWER,
            AnswerTool.TRANSITION_ANSWER);

    /**
     * Unknown payload keys are ignored rather than failing. A missing property reaches the
     * constructor as null; for AnswerTool a missing answer then fails when it is executed.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public List<ToolDefinition> getToolDefinitionsForAgentType(AgentType agentType) {
        // The list's order is kept, and a type with no tools gets an empty list.
        return DEFINITIONS.stream().filter(definition -> definition.agentType() == agentType).toList();
    }

    /**
     * Binds the payload to the JSON constructor of the agent type's tool of that name.
     *
     * @throws ToolCreationException when the agent type has no such tool or the payload does not fit
     */
    public Tool createTool(AgentType agentType, String toolName, Map<String, Object> payload) {
        // A name defined only for another type fails here too, e.g. final_answer asked for by the
        // VARIABLE agent.
        ToolDefinition definition = DEFINITIONS.stream()
                .filter(candidate -> candidate.agentType() == agentType && candidate.name().equals(toolName))
                .findFirst()
                .orElseThrow(() -> new ToolCreationException(String.format("Tool '%s' is not defined.", toolName)));
        try {
            // A null payload binds as an empty map, so a tool can still be created from an action
            // with no payload. convertValue reports a payload that does not fit the class as
            // IllegalArgumentException.
            return objectMapper.convertValue(payload != null ? payload : Map.of(), definition.toolClass());
        } catch (IllegalArgumentException e) {
            throw new ToolCreationException(String.format("Invalid payload for tool '%s': %s", toolName, e.getMessage()));
        }
    }

    /**
     * Unchecked, so createTool's callers need not declare it.
     */
    public static class ToolCreationException extends RuntimeException {

        public ToolCreationException(String message) {
            super(message);
        }
    }
}
