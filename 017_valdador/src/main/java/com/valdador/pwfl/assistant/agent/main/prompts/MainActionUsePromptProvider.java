/*
 * Builds the prompt for the action usage step, in which a model writes the payload for a tool that
 * has already been chosen. The current task and action are found from the UUIDs held in the agent
 * state. Four sections are then filled: every task with the result data gathered from its actions,
 * the current task, the chosen tool's instruction text, and the current action serialized to JSON.
 * When the current task or action cannot be found, the sections that depend on them are left as
 * empty strings instead of failing. The provider holds only the tool list.
 */
package com.valdador.pwfl.assistant.agent.main.prompts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.config.AIAssistantObjectMapper;
import com.valdador.pwfl.assistant.model.Action;
import com.valdador.pwfl.assistant.model.ActionResult;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.assistant.model.Task;
import com.valdador.pwfl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.assistant.tools.ToolDefinition;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

@RequiredArgsConstructor
public class MainActionUsePromptProvider implements PromptProvider {
    /**
     * Searched by name to find the instruction text of the tool the current action uses.
     */
    private final List<ToolDefinition> tools;

    @Override
    @SneakyThrows
    public String provide(AgentState state) {
        // A new mapper is built on each call; its JavaTimeModule lets java.time fields of an
        // action be written as JSON.
        final var objectMapper = new AIAssistantObjectMapper();
        // Four %s placeholders, in order: all tasks, current task, selected tool instruction,
        // current action JSON.
        final var prompt = """
		You're AI assistant, preparing to execute an action using a specific tool. Your task is to generate the appropriate payload based on the tool's instruction format.
		
		<prompt_objective>
		Generate a valid payload for the selected tool following its specific instruction format, considering the current context, action details, current task and the results of previously executed tasks.
		</prompt_objective>
		
		<prompt_rules>
		- ALWAYS output a valid JSON object with "_thinking" and "result" properties
		- The "_thinking" property MUST contain your reasoning about payload generation
		- The "result" property MUST be an object matching the tool's instruction format
		- STRICTLY follow the tool's instruction format!
		- ANALYZE the results of previously completed tasks provided in the '<all_tasks>' section to gather necessary information for the current payload.
		- Pay attention to the current task provided in the '<current_task>' section to gather necessary information for the current payload.
		- Consider the current context when generating the payload
		- Ensure the payload is relevant to the action's and current task's objective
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
		  "_thinking": "The current action is to create an activities. The action's description is to create 3 activities: kneading dough, adding ingredients, and baking. Based on the tool's instruction, I need to provide an array of activityNames.",
		  "result": { "activityNames": ["Kneading dough", "Adding ingredients", "Baking"] }
		}
		
		USER: Combine the Content Description with the tasks of Invoice Registration, First Level Acceptance and Accounting.
		AI: {
		  "_thinking": "The current action is to invoke transition agent to create a proper transitions. The description is to create transitions between the activities. I will generate a query to agent and provide proper informations which are necessary (tool descripiton define what informations are necessary). I'm able to provide necessary informations searching from the '<all_tasks>' section.",
		  "result": {
		    "query": "Create transitions between the following activityId: 'content_description', 'invoice_registration', 'first_level_accept', 'accounting'."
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
        
        // First task whose UUID equals state.getTask(); when none matches it is empty, which
        // blanks the current task, tool and action sections.
        Optional<Task> currentTask = state.getTasks()
                .stream()
                .filter(task -> task.getUuid().equals(state.getTask()))
                .findFirst();

        String currentTaskInfo = getCurrentTask(currentTask);
        // Arguments follow placeholder order; the tool and action lookups each search the resolved
        // task's actions again by state.getAction().
        return String.format(prompt, buildAllTasks(state.getTasks()), currentTaskInfo, getSelectedTool(currentTask, state), getCurrentAction(currentTask, state, objectMapper));
    }

    /**
     * Same tag shape as the all_tasks entries but without results; empty string when there is no
     * current task.
     */
    private String getCurrentTask(final Optional<Task> currentTask) {
        var currentTaskStringBuilder = new StringBuilder();
        if (currentTask.isPresent()) {
            Task task = currentTask.get();
            currentTaskStringBuilder.append(String.format("<task uuid=\"%s\" name=\"%s\" status=\"%s\">", task.getUuid(), task.getName(), task.getState().name()));
            currentTaskStringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
            currentTaskStringBuilder.append("</task>");
        }
        return currentTaskStringBuilder.toString();
    }

    /**
     * Returns the instruction text, not the description, of the first tool whose name equals the
     * current action's tool name. It is empty when the task, the action or a matching tool is
     * missing. For an action using create_activity, the create_activity tool's instruction is
     * returned.
     */
    private String getSelectedTool(final Optional<Task> currentTask, final AgentState state) {
        if (currentTask.isEmpty()) {
            return "";
        }

        Optional<Action> currentAction = currentTask.get().getActions()
                .stream()
                .filter(action -> action.getUuid().equals(state.getAction()))
                .findFirst();

        if (currentAction.isEmpty()) {
            return "";
        }

        Optional<String> currentTool = tools.stream()
                    .filter(tool -> tool.name().equals(currentAction.get().getToolName()))
                    .map(ToolDefinition::instruction)
                    .findFirst();

        return currentTool.orElse("");
    }

    /**
     * writeValueAsString declares a checked Jackson exception; SneakyThrows rethrows it without a
     * throws clause, so a serialization failure ends provide with that exception.
     */
    @SneakyThrows
    private String getCurrentAction(final Optional<Task> currentTask, final AgentState state, final ObjectMapper objectMapper)  {
        if (currentTask.isEmpty()) {
            return "";
        }

        Optional<Action> currentAction = currentTask.get().getActions()
                .stream()
                .filter(action -> action.getUuid().equals(state.getAction()))
                .findFirst();

        if (currentAction.isEmpty()) {
            return "";
        }

        // The whole action is serialized, so its JSON form follows the configuration of the mapper
        // passed in.
        return objectMapper.writeValueAsString(currentAction.get());
    }

    /**
     * One tag per task in state order, joined by newlines; no tasks gives an empty string.
     */
    private String buildAllTasks(final List<Task> tasks) {
        return tasks.stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));
    }

    /**
     * Unlike the action planning prompt, a task here shows only result data, not its actions. The
     * non-null data of each action with a non-null result is turned to text with toString and
     * joined by newlines. For two actions, one holding data A and one with no result, the result
     * element holds just A; with no data it stays empty.
     */
    private String buildTaskTag(final Task task) {
        final var stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<task uuid=\"%s\" name=\"%s\" status=\"%s\">", task.getUuid(), task.getName(), task.getState().name()));
        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        stringBuilder.append("  <result>");
        final var resultData = task.getActions().stream()
                .map(Action::getResult)
                .filter(Objects::nonNull)
                .map(ActionResult::getData)
                .filter(Objects::nonNull)
                .map(Objects::toString)
                .collect(Collectors.joining("\n"));
        stringBuilder.append(resultData);
        stringBuilder.append("  </result>");
        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }
}
