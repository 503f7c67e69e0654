/*
 * Builds the prompt that asks the transition agent's model to write the JSON payload for the
 * action already chosen. provide finds the current task by the task identifier held in AgentState,
 * and within that task finds the current action by the state's action identifier. From these it
 * fills four sections: every task with its collected result data, the current task, the selected
 * tool's instruction and the current action serialized as JSON. When the task, the action or a
 * matching tool is not found, the related section is left empty rather than failing. The prompt is
 * therefore only meaningful once the state's task and action identifiers point at the chosen step.
 */
package com.valdador.pwfl.assistant.agent.transition.prompts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.config.AIAssistantObjectMapper;
import com.valdador.pwfl.assistant.model.Action;
import com.valdador.pwfl.assistant.model.ActionResult;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.assistant.model.Task;
import com.valdador.pwfl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import lombok.SneakyThrows;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class TransitionActionUsePromptProvider implements PromptProvider {

    /**
     * Searched by tool name to find the instruction text for the current action's tool.
     * Descriptions are not used here.
     */
    private final List<ToolDefinition> tools;

    @Override
    public String provide(AgentState state) {
        // A new mapper is created on each call and is used only to serialize the current action.
        ObjectMapper objectMapper = new AIAssistantObjectMapper();

        // Four %s placeholders are filled in order by all tasks, the current task, the tool
        // instruction and the action JSON. A literal percent sign in this text would need to be
        // doubled for String.format.
        final String prompt = """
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
                
                USER: Create a pizza making process with three tasks: kneading dough, adding ingredients, and baking.
                AI: {
                  "_thinking": "The current action is to create an activity. The action's description is 'Create the Kneading dough activity with ID kneading_dough'. Based on the tool's instruction, I need to provide 'activityId' and 'activityName'. I will extract these from the description.",
                  "result": {
                    "activityId": "kneading_dough",
                    "activityName": "Kneading dough"
                  }
                }
                
                USER: Create a pizza making process with three tasks: kneading dough, adding ingredients, and baking.
                AI: {
                  "_thinking": "The current action is to provide the final answer to the user. The description is 'Inform the user that the Pizza Making Process has been fully modeled'. I will use this text for the 'answer' field in the payload.",
                  "result": {
                    "answer": "The 'Pizza Making Process' has been fully modeled."
                  }
                }
                
                </prompt_examples>
                
                <dynamic_context>
                <all_tasks>
                %s
                </all_tasks>
                
                <current_task>
                %s
                </current_task>
                
                <selected_tool>
                %s
                </selected_tool>
                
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

        // Picks the first task whose UUID equals the state's current task identifier. If UUIDs
        // repeat, only the first match is used. With no match, every section except all_tasks ends
        // up empty.
        final Optional<Task> currentTask = state.getTasks().stream().filter(task -> task.getUuid().equals(state.getTask())).findFirst();
        final String currentTaskInfo = getCurrentTask(currentTask);

        return String.format(
                prompt,
                buildAllTasks(state.getTasks()),
                currentTaskInfo,
                getSelectedTool(currentTask, state),
                getCurrentAction(currentTask, state, objectMapper)
        );
    }

    /**
     * Shows only the task header and description, without actions or results. An empty Optional
     * yields an empty string.
     */
    private String getCurrentTask(Optional<Task> currentTask) {
        final StringBuilder currentTaskStringBuilder = new StringBuilder();

        if (currentTask.isPresent()) {
            final Task task = currentTask.get();
            currentTaskStringBuilder.append(String.format("<task uuid=\"%s\" name=\"%s\" status=\"%s\">", task.getUuid(), task.getName(), task.getState().name()));
            currentTaskStringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
            currentTaskStringBuilder.append("</task>");
        }

        return currentTaskStringBuilder.toString();
    }

    private String getSelectedTool(Optional<Task> currentTask, AgentState state) {
        if (currentTask.isEmpty()) {
            return "";
        }

        // Uses the same lookup as getCurrentAction: the first action of the current task whose
        // UUID equals state.getAction().
        final Optional<Action> currentAction = currentTask.get().getActions().stream().filter(action -> action.getUuid().equals(state.getAction())).findFirst();

        if (currentAction.isEmpty()) {
            return "";
        }

        // Returns the instruction, not the description, of the first tool whose name equals the
        // action's tool name. An action naming a tool that is missing from the list gives an empty
        // selected_tool section.
        return tools.stream().filter(tool -> tool.name().equals(currentAction.get().getToolName())).map(ToolDefinition::instruction).findFirst().orElse("");
    }

    @SneakyThrows
    private String getCurrentAction(Optional<Task> currentTask, AgentState state, ObjectMapper objectMapper) {
        if (currentTask.isEmpty()) {
            return "";
        }

        final Optional<Action> currentAction = currentTask.get().getActions().stream().filter(action -> action.getUuid().equals(state.getAction())).findFirst();

        if (currentAction.isEmpty()) {
            return "";
        }

        // The whole Action object is serialized, so the model sees whatever fields this mapper
        // writes for it, including any result already attached.
        return objectMapper.writeValueAsString(currentAction.get());
    }

    private String buildAllTasks(List<Task> tasks) {
        return tasks.stream().map(this::buildTaskTag).collect(Collectors.joining("\n"));
    }

    /**
     * Unlike the task tag in the next-action prompt, this one lists no actions. Instead it
     * collects the data of each action that has a result with non-null data, in action order,
     * joined by newlines. For actions whose data are "A", missing (no result) and "B", the result
     * element holds A\nB.
     */
    private String buildTaskTag(Task task) {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("<task uuid=\"%s\" name=\"%s\" status=\"%s\">", task.getUuid(), task.getName(), task.getState().name()));
        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        stringBuilder.append("  <result>");
        final String resultData = task.getActions().stream().map(Action::getResult).filter(Objects::nonNull).map(ActionResult::getData).filter(Objects::nonNull).map(Object::toString).collect(Collectors.joining("\n"));
        stringBuilder.append(resultData);
        stringBuilder.append("  </result>");
        stringBuilder.append("</task>");

        return stringBuilder.toString();
    }

    /**
     * Stores the tool list that getSelectedTool searches on every provide call.
     */
    public TransitionActionUsePromptProvider(List<ToolDefinition> tools) {
        this.tools = tools;
    }
}
