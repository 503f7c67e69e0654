/*
 * Keeps one static list of every tool definition, each tagged with the agent type that may use it.
 * The static lookup filters that list by type. findToolDefinition matches on type and name, and
 * createTool binds a call's argument map to the definition's tool class through Jackson. Lookup
 * and binding failures come out as ToolCreationException, with a message that starts with
 * "Error:".
 */
package com.valdador.pwfl.impl.assistant.tools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.main.tools.ActivitiesVariablesAgentTool;
import com.valdador.pwfl.impl.assistant.agent.main.tools.TransitionsAgentTool;
import com.valdador.pwfl.impl.assistant.agent.transition.tools.CreateAcceptButtonsOnActivitiesTool;
import com.valdador.pwfl.impl.assistant.agent.transition.tools.SetGatewayAsOutgoingTransitionFromSourceActivityIdTool;
import com.valdador.pwfl.impl.assistant.agent.transition.tools.UpdateAcceptButtonsOnActivityTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.AssignRolesToActivitiesTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.AssignVariableToActivityTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.CheckActivitiesExistByActivityNameTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.CheckVariablesExistByVariableNameTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.CreateActivitiesTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.CreateRolesTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.CreateVariablesTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.DeleteRolesTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.DeleteVariableAssignmentToActivityTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.GetActivitiesContextByNameTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.GetAllRolesTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.GetAllVariablesTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.GetProcessNameTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.SetProcessNameTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.UpdateActivityTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.UpdateRolesTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.UpdateVariableAssignmentToActivityTool;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.UpdateVariableTool;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The tools of each agent type, and the creation of a tool from the arguments of a call.
 */
public class ToolRegistry {

    /**
     * Each agent type's tool list comes back in this order. A name has to be unique within one
     * agent type, since lookup takes the first match; "answer_to_agent" appears twice, but under
     * different types.
     */
    private static final List<ToolDefinition> DEFINITIONS = List.of(
            ActivitiesVariablesAgentTool.DEFINITION,
            TransitionsAgentTool.DEFINITION,
            AnswerTool.FINAL_ANSWER,
            SetProcessNameTool.DEFINITION,
            GetProcessNameTool.DEFINITION,
            CreateRolesTool.DEFINITION,
            GetAllRolesTool.DEFINITION,
            UpdateRolesTool.DEFINITION,
            DeleteRolesTool.DEFINITION,
            CreateActivitiesTool.DEFINITION,
            CheckActivitiesExistByActivityNameTool.DEFINITION,
            GetActivitiesContextByNameTool.DEFINITION,
            UpdateActivityTool.DEFINITION,
            AssignRolesToActivitiesTool.DEFINITION,
            CreateVariablesTool.DEFINITION,
            CheckVariablesExistByVariableNameTool.DEFINITION,
            GetAllVariablesTool.DEFINITION,
            UpdateVariableTool.DEFINITION,
            AssignVariableToActivityTool.DEFINITION,
            UpdateVariableAssignmentToActivityTool.DEFINITION,
            DeleteVariableAssignmentToActivityTool.DEFINITION,
            AnswerTool.VARIABLE_ANSWER,
            CreateAcceptButtonsOnActivitiesTool.DEFINITION,
            UpdateAcceptButtonsOnActivityTool.DEFINITION,
            SetGatewayAsOutgoingTransitionFromSourceActivityIdTool.DEFINITION,
            AnswerTool.TRANSITION_ANSWER);

    /**
     * Unknown properties are ignored, so extra arguments in a call are dropped instead of making
     * binding fail. This mapper is an instance field, so binding needs a registry instance, while
     * the type lookup is static.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Stream.toList returns an unmodifiable list, so callers cannot add tools to what they
     * receive.
     */
    public static List<ToolDefinition> getToolDefinitionsForAgentType(AgentType agentType) {
        return DEFINITIONS.stream().filter(definition -> definition.getAgentType() == agentType).toList();
    }

    /**
     * With a type and name that match nothing, the result is empty, which the payload overload of
     * createTool turns into a "not defined" error.
     */
    public Optional<ToolDefinition> findToolDefinition(AgentType agentType, String name) {
        return DEFINITIONS.stream()
                .filter(definition -> definition.getAgentType() == agentType && definition.getName().equals(name))
                .findFirst();
    }

    /**
     * Binds the call's arguments to the tool's JSON constructor.
     *
     * @throws ToolCreationException when the arguments do not fit the tool
     */
    public Tool createTool(ToolDefinition toolDefinition, Map<String, Object> parameters) {
        try {
            // The tool class needs a constructor Jackson can use, such as the @JsonCreator
            // constructors of AnswerTool and CreateActivitiesTool. convertValue reports a mismatch
            // as IllegalArgumentException.
            return objectMapper.convertValue(parameters, toolDefinition.getToolClass());
        } catch (IllegalArgumentException e) {
            // Only Jackson's message is kept; the original exception is not passed on as the
            // cause.
            throw new ToolCreationException(String.format("Error: Invalid arguments for tool '%s': %s",
                    toolDefinition.getName(), e.getMessage()));
        }
    }

    /**
     * Binds the payload to the agent type's tool of that name.
     *
     * @throws ToolCreationException when the agent type has no such tool or the payload does not fit
     */
    public Tool createTool(AgentType agentType, String toolName, Map<String, Object> payload) {
        ToolDefinition toolDefinition = findToolDefinition(agentType, toolName)
                .orElseThrow(() -> new ToolCreationException(String.format("Error: Tool '%s' is not defined.", toolName)));
        // A null payload becomes an empty map, so a call with no arguments still binds. For a tool
        // whose list argument is then missing, such as create_activities, the field stays null and
        // execute reports it.
        return createTool(toolDefinition, payload != null ? payload : Map.of());
    }

    /**
     * Unchecked, so it goes up through the createTool methods without throws clauses.
     */
    public static class ToolCreationException extends RuntimeException {

        public ToolCreationException(String message) {
            super(message);
        }
    }
}
