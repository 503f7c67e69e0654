/*
 * Builds the prompt for the planning step, in which the model returns changes that add, update or
 * remove tasks rather than a whole new list. provide fills a fixed template with two sections: the
 * injected tools, listed by name and description only, and every task in the agent state with its
 * status, failure count, description and the results of its executed actions. The blocks from
 * buildActionTag are the task_action_result elements the template's rules refer to, and the
 * failure_count attribute carries the count those rules mention for retried tasks. Action names
 * and statuses are not rendered.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.prompts;

import com.valdador.pwfl.impl.assistant.model.Action;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.model.Task;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lombok generates a constructor for the tool list, which is the provider's only field.
 */
@RequiredArgsConstructor
public class VariableTaskPromptProvider implements PromptProvider {

    /**
     * Tools the planner may route tasks to; only their names and descriptions are rendered here,
     * not their instructions.
     */
    private final List<ToolDefinition> tools;

    @Override
    @SneakyThrows
    public String provide(AgentState state) {
        // Format string with two %s markers, filled with the tool section and then the task
        // section. Text such as ~50 contains no percent sign, and any literal percent sign added
        // later must be written as %%.
        String prompt = """
                You are an AI agent maintaining a task list that fulfills another agent's request to manage activities, variables and process info in a BPMN process map. Each iteration you output a delta describing how the task list should change.

                <prompt_objective>
                - Analyze the agent's request together with the current task list (pending / completed / skipped), the provided <context_data> and any action results.
                - Output a JSON delta with three arrays: "tasks_to_add", "tasks_to_update", "tasks_to_remove" — changes only, never the full list.
                - The system handles task IDs, statuses, retries and field constraints — you focus on planning content.
                </prompt_objective>

                <prompt_rules>
                Output format:
                - Output a valid JSON object with two top-level properties: "_thinking" (your reasoning) and "result" (the delta).
                - "result" always contains all three arrays. Use [] for a category with no changes and explain in "_thinking" why.

                Task planning principles:
                - Keep every task directly relevant to fulfilling the agent's request.
                - Reuse existing pending tasks where applicable — check <current_tasks> before adding.
                - A task named "answer_to_agent" MUST always exist: add it via "tasks_to_add" if missing, otherwise refresh its description via "tasks_to_update" to reflect current progress.
                - Consolidate operations into one task when a tool supports batch input (e.g. an array of items in a single call).
                - If your available tools cannot fulfill the agent's request, plan no operational tasks and explain the limitation inside the "answer_to_agent" description.

                Reacting to action results (<task_action_result>):
                - If a result invalidates a planned task, remove it via "tasks_to_remove" and refresh "answer_to_agent" accordingly.
                - If a result changes the context for a future task, update its description via "tasks_to_update".
                - Tasks with failure_count > 0 are auto-retried by the system; you may improve their description for the next retry, or remove them if they became infeasible.

                Field rules (the system enforces these — these rules describe what valid input looks like):
                - "tasks_to_add" entries: exactly two fields — "name" (one or two words with underscores) and "description".
                - "description" format — write a routing intent in 1-2 sentences, max ~50 words. State the target tool and the logical operation. Reference the user message for operational details with phrases like "as described in the user message" or "mentioned by the agent" instead of copying them.
                - "tasks_to_update" entries: exactly two fields — "id" of a pending task and a new "description" (same routing-intent format). Only the description is mutable; only pending tasks accept updates.
                - "tasks_to_remove" entries: ID strings of pending tasks only.

                Language:
                - Generate the entire output in english.
                </prompt_rules>

                <prompt_examples>
                USER: Create 3 variables: Invoice Number, Invoice Date, Invoice Amount.
                AI: {
                  "_thinking": "Task list is empty. First checking the existence of variables, if missing tool 'create_variables' accepts batch input, so one task covers all three.",
                  "result": {
                    "tasks_to_add": [
                      { "name": "check_variables", "description": "Check 3 variables exists: 'Invoice Number', 'Invoice Date', 'Invoice Amount'." },
                      { "name": "create_variables", "description": "Create 3 variables: 'Invoice Number', 'Invoice Date', 'Invoice Amount'." },
                      { "name": "answer_to_agent", "description": "Inform the agent that the variables have been created and provide their variableIds and variableNames." }
                    ],
                    "tasks_to_update": [],
                    "tasks_to_remove": []
                  }
                }

                USER: Create 3 variables: Invoice Number, Invoice Date, Invoice Amount.
                AI: {
                  "_thinking": "Task list shows that 'Invoice Number' already exists. Plan a batch task only for the 2 missing variables and inform about the reused one in the answer.",
                  "result": {
                    "tasks_to_add": [
                      { "name": "create_variables", "description": "Create 2 variables: 'Invoice Date', 'Invoice Amount'." },
                      { "name": "answer_to_agent", "description": "Inform the agent that 'Invoice Date' and 'Invoice Amount' have been created (return their variableIds and variableNames) and that 'Invoice Number' already existed." }
                    ],
                    "tasks_to_update": [],
                    "tasks_to_remove": []
                  }
                }

                USER: Create 3 variables (V1, V2, V3) and 2 activities (A1, A2), then assign all variables to both activities.
                AI: {
                  "_thinking": "Need to check this components exists. Task list is empty. Variables and activities must exist before the assignment, so order matters: check variables/activities exists, create variables, create activities, then assign.",
                  "result": {
                    "tasks_to_add": [
                      { "name": "check_variables", "description": "Check 3 variables exists: 'V1', 'V2', 'V3'." },
                      { "name": "check_activities", "description": "Check 2 activities exists: 'A1', 'A2'." },
                      { "name": "create_variables", "description": "Create 3 variables: 'V1', 'V2', 'V3'." },
                      { "name": "create_activities", "description": "Create 2 activities: 'A1', 'A2'." },
                      { "name": "assign_variable_to_activity", "description": "Assign variables 'V1', 'V2', 'V3' to activities 'A1', 'A2'." },
                      { "name": "answer_to_agent", "description": "Inform the agent about created components and assignments; return their IDs and names." }
                    ],
                    "tasks_to_update": [],
                    "tasks_to_remove": []
                  }
                }

                // Iteration N — a previous batch creation reported a name conflict that cannot be resolved; remove the dependent assignment task and refresh answer_to_agent.
                USER: ...
                AI: {
                  "_thinking": "Action result shows 'V2' could not be created due to a persistent name conflict. The assignment task (task_3) depends on 'V2', so it is infeasible as planned. Remove it and refresh the answer_to_agent.",
                  "result": {
                    "tasks_to_add": [],
                    "tasks_to_update": [
                      { "id": "task_4", "description": "Inform the agent: 'V1' and 'V3' were created; 'V2' could not be created due to a name conflict; assignment to activities was not performed." }
                    ],
                    "tasks_to_remove": ["task_3"]
                  }
                }
                </prompt_examples>

                <dynamic_context>

                <available_tools>
                %s
                </available_tools>

                <current_tasks>
                %s
                </current_tasks>

                </dynamic_context>

                <execution_validation>
                Before delivering the output:
                - The output is valid JSON with "_thinking" and "result" containing all three delta arrays.
                - Every "description" is 1-2 sentences (~50 words max) and reads as a routing intent — it does NOT enumerate names, lists, conditions or other operational details that already live in the agent's message.
                - An "answer_to_agent" task exists in <current_tasks> or is being created in this iteration.
                - No new task duplicates an existing pending task or a previously skipped one.
                </execution_validation>
                """;

        // Each tool becomes a self-closing tag with name and description attributes, joined by
        // newlines; unlike the action-selection prompt, no instruction element is produced.
        var availableTools = tools.stream()
                .map(tool -> String.format(
                        "<tool name=\"%s\" description=\"%s\"/>",
                        tool.getName(),
                        tool.getDescription()
                ))
                .collect(Collectors.joining("\n"));

        // Tasks appear in state order; an empty list leaves the current_tasks section blank.
        String currentTasks =
                state.getTasks().stream()
                        .map(this::buildTaskTag)
                        .collect(Collectors.joining("\n"));

        return String.format(prompt, availableTools, currentTasks);
    }

    /**
     * Renders one task over several lines: the opening tag with id, name, state name and failure
     * count, then an indented description, then any action result blocks, then the closing tag.
     * The count goes through %s, so a failure count of 1 is written as failure_count="1". A task
     * with no actions therefore goes straight from the description element to </task>.
     */
    private String buildTaskTag(Task task) {
        var stringBuilder = new StringBuilder();
        stringBuilder.append(String.format(
                "<task id=\"%s\" name=\"%s\" status=\"%s\" failure_count=\"%s\">\n",
                task.getId(),
                task.getName(),
                task.getState().name(),
                task.getFailureCount()
        ));

        // The description sits on its own line indented by four spaces, and the element ends with
        // a newline, so whatever follows starts on a fresh line.
        stringBuilder.append(String.format("  <description>\n    %s\n  </description>\n", task.getDescription()));

        // Only actions with a result contribute text. Actions without one render as empty strings,
        // yet their newline separators remain, so two such actions leave one blank line before the
        // closing tag.
        if (!task.getActions().isEmpty()) {
            stringBuilder.append(buildActionsTagContent(task.getActions()));
        }
        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }

    /**
     * Joins the rendered actions with newlines in list order, adding a separator even after an
     * action that rendered as an empty string.
     */
    private String buildActionsTagContent(List<Action> actions) {
        return actions.stream()
                .map(this::buildActionTag)
                .collect(Collectors.joining("\n"));
    }

    /**
     * Returns a task_action_result block naming the tool used and embedding the result data,
     * without the result's own state or the action's name and status. An action with no result
     * returns an empty string.
     */
    private String buildActionTag(Action action) {
        if (action.getResult() != null) {
            var stringBuilder = new StringBuilder();
            // The closing text-block delimiter sits six columns left of the content, so each
            // content line keeps six leading spaces and the block ends with a newline. The data
            // goes through %s, so null data appears as the word null, and only its first line gets
            // the indentation.
            stringBuilder.append(String.format(
                    """
                          <task_action_result>
                            <used_tool>%s</used_tool>
                            <tool_execution_result>
                            %s
                            </tool_execution_result>
                          </task_action_result>
                    """,
                    action.getToolName(),
                    action.getResult().getData()
            ));
            return stringBuilder.toString();
        }
        return "";
    }

}
