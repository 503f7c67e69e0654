/*
 * Builds the prompt that asks the model to produce the input payload for the action already chosen
 * for the current task. provide finds the current task in the agent state by the task id the state
 * holds, then fills four sections. These are every task with the result data of its actions, the
 * instruction text of the tool the current action uses, the current task's header and description,
 * and the current action serialized as JSON. When the current task or action cannot be found, the
 * sections that depend on them are left empty, while the task list is still rendered.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.prompts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.impl.assistant.model.Action;
import com.valdador.pwfl.impl.assistant.model.ActionResult;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.model.Task;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.config.AIAssistantObjectMapper;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

@RequiredArgsConstructor
public class VariableActionUsePromptProvider implements PromptProvider {

    private final List<ToolDefinition> tools;

    @Override
    @SneakyThrows
    public String provide(AgentState state) {
        // A new mapper is created on each call and is used only to serialize the current action in
        // getCurrentAction.
        var objectMapper = new AIAssistantObjectMapper();

        // Format string with four %s markers, filled in order: all_tasks, selected_tool,
        // current_task, current_action. Any literal percent sign added here must be written as %%.
        String prompt = """
                 You're AI agent, preparing to execute an action using a specific tool. Your task is to generate the appropriate payload based on the tool's instruction format.

                 <prompt_objective>
                                   Generate a valid payload for the selected tool following its specific instruction format, considering the current context, action details, current task and the results of previously executed tasks.
                 </prompt_objective>

                 <prompt_rules>
                                   - ALWAYS output a valid JSON object with "_thinking" and "result" properties
                                   - The "_thinking" property MUST contain your reasoning about payload generation
                                   - The "result" property MUST be an object matching the tool's instruction format
                                   - STRICTLY follow the tool's instruction format
                                   - ANALYZE the results of previously completed tasks provided in the '<all_tasks>' section to gather necessary information for the current payload.
                                   - Pay attention to the current task provided in the '<current_task>' section to gather necessary information for the current payload.
                                   - Consider the current context when generating the payload
                                   - Ensure the payload is relevant to the action's objective
                                   - ALWAYS Generate payload in the same language as the user's message
                                   - FORBIDDEN: Generating payloads that don't match the tool's instruction format
                 </prompt_rules>

                 <prompt_examples>
                                   USER: Create an invoice process for me.
                                   AI: {
                                     "_thinking": "The current action is to set the process name. The description for this action is 'Set the process name to Invoice Process'. I need to create a JSON payload with the 'processName' key, as specified in the tool's instructions.",
                                     "result": {
                                       "processName": "Invoice Process"
                                     }
                                   }

                                   USER: Add 'Invoice Amount' variable to 'Registration' step.
                                   AI: {
                                     "_thinking": "The current action is to create a variable. I need to specify the variable name, type, and assign it to the 'registration' activityId as per instructions.",
                                     "result": {
                                       "variableName": "Invoice Amount",
                                       "variableType": "FLOAT",
                                       "activityId": "registration",
                                       "visibilityType": "UPDATE"
                                     }
                                   }

                                   USER: Change the name of 'Invoice Amount' variable to 'Total Amount'.
                                   AI: {
                                     "_thinking": "The user wants to rename a variable. Current action is 'update_variable' and choosen tool is 'update_variable', identifying the variable by its ID (derived from the old name) and providing the new name.",
                                     "result": {
                                       "variables": [
                                         {
                                           "variableId": "invoice_amount",
                                           "newVariableName": "Total Amount"
                                         }
                                       ]
                                     }
                                   }
                 </prompt_examples>

                 <dynamic_context>
                 <all_tasks>
                 %s
                 </all_tasks>

                 <selected_tool>
                 %s
                 </selected_tool>

                 <current_task>
                 %s
                 </current_task>

                 <current_action>
                 %s
                 </current_action>
                 </dynamic_context>

                 <execution_validation>
                 Before delivering ANY output:
                 - Verify the payload matches the tool's instruction format
                 - Verify that your output is in the same language as the user's message
                 - Confirm the payload is relevant to the action's objective
                 - Validate contextual appropriateness
                 </execution_validation>
                """;

        // Takes the first task whose id equals the task id stored in the state. getId is called on
        // each task checked, so those ids must be non-null. If no id matches, the Optional is
        // empty.
        Optional<Task> optionalTask = state.getTasks().stream()
                .filter(t -> t.getId().equals(state.getTask()))
                .findFirst();

        String currentTaskInfo;

        currentTaskInfo = getCurrentTask(optionalTask);

        // The argument order must match the marker order in the template. The same Optional goes
        // to all three helpers, so they all describe one task.
        return String.format(
                prompt,
                buildAllTasks(state.getTasks()),
                getSelectedTool(optionalTask, state),
                currentTaskInfo,
                getCurrentAction(optionalTask, state, objectMapper)
        );

    }

    /**
     * Renders only the current task's header and description, leaving out its actions and results,
     * which appear in the all_tasks section instead; an empty Optional gives an empty string.
     */
    private String getCurrentTask(Optional<Task> optionalTask) {
        var currentTaskStringBuilder = new StringBuilder();

        if (optionalTask.isPresent()) {
            Task task = optionalTask.get();
            currentTaskStringBuilder.append(String.format(
                    "<task id=\"%s\" name=\"%s\" status=\"%s\">",
                    task.getId(),
                    task.getName(),
                    task.getState().name()
            ));
            currentTaskStringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
            currentTaskStringBuilder.append("</task>");

        }

        return currentTaskStringBuilder.toString();
    }

    /**
     * Returns the instruction text of the tool used by the current action, not its name or
     * description. The action is the first in the current task whose id equals the state's action
     * id, and the tool is the first whose name equals that action's tool name. A missing task,
     * action or tool each yields an empty string, so an action naming a tool absent from the list
     * leaves selected_tool blank.
     */
    private String getSelectedTool(Optional<Task> optionalTask, AgentState state) {
        if (optionalTask.isEmpty()) {
            return "";
        }

        Optional<Action> optionalCurrentAction = optionalTask.get().getActions().stream()
                .filter(action -> action.getId().equals(state.getAction()))
                .findFirst();

        if (optionalCurrentAction.isEmpty()) {
            return "";
        }

        Optional<String> optionalCurrentTool = tools.stream()
                .filter(tool -> tool.getName().equals(optionalCurrentAction.get().getToolName()))
                .map(ToolDefinition::getInstruction)
                .findFirst();

        return optionalCurrentTool.orElse("");
    }

    /**
     * Finds the current action with the same id match as getSelectedTool, so the tool instruction
     * and the action JSON describe one action, and a change to one lookup must be mirrored in the
     * other. SneakyThrows lets a JsonProcessingException from writeValueAsString propagate without
     * being declared.
     */
    @SneakyThrows
    private String getCurrentAction(Optional<Task> optionalTask, AgentState state, ObjectMapper objectMapper) {
        if (optionalTask.isEmpty()) {
            return "";
        }

        Optional<Action> optionalCurrentAction = optionalTask.get().getActions().stream()
                .filter(action -> action.getId().equals(state.getAction()))
                .findFirst();

        if (optionalCurrentAction.isEmpty()) {
            return "";
        }

        return objectMapper.writeValueAsString(optionalCurrentAction.get());
    }

    /**
     * Joins every task tag with newlines in state order; an empty task list gives an empty
     * all_tasks section.
     */
    private String buildAllTasks(List<Task> tasks) {
        return tasks.stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));
    }

    /**
     * Unlike the current task section, each task here carries a result element holding its
     * actions' result data, which gives the model the outputs of earlier tasks.
     */
    private String buildTaskTag(Task task) {
        var stringBuilder = new StringBuilder();
        stringBuilder.append(String.format(
                "<task id=\"%s\" name=\"%s\" status=\"%s\">",
                task.getId(),
                task.getName(),
                task.getState().name()
        ));

        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        stringBuilder.append("  <result>");
        // Actions without a result, and results without data, are skipped; the remaining data
        // values are turned into text with toString and separated by newlines. Example: if the
        // first of three actions has no result and the others have data A and B, the element holds
        // A, a newline and B. If nothing remains, the element is empty.
        String resultData = task.getActions().stream()
                .map(Action::getResult)
                .filter(Objects::nonNull)
                .map(ActionResult::getData)
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining("\n"));
        stringBuilder.append(resultData);
        stringBuilder.append("  </result>");

        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }

}
