/*
 * Builds the planning prompt that asks a model for a JSON delta to a transition task list, by
 * filling a fixed template with two sections. provide renders every injected tool as a one-line
 * tag with its name and description. It then renders every task in the state through buildTaskTag,
 * which adds the failure count and, for each action that already has a result, the tool used and
 * the result data. Actions without a result add no text, so the model sees only finished outcomes.
 * Nothing is stored between calls; the output depends only on the tool list and the state passed
 * in.
 */
package com.valdador.pwfl.impl.assistant.agent.transition.prompts;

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
 * Lombok generates a constructor that takes the tool list; the same list fills the available_tools
 * section on every call.
 */
@RequiredArgsConstructor
public class TransitionTaskPromptProvider implements PromptProvider {

    /**
     * Only each tool's name and description are shown here, not its instruction, unlike
     * TransitionActionUsePromptProvider, which inserts the selected tool's instruction.
     */
    private final List<ToolDefinition> tools;

    @Override
    @SneakyThrows
    public String provide(AgentState state) {

        // Two %s placeholders are filled by position, available_tools first and current_tasks
        // second. The template is the format string, so a literal percent sign added to it must be
        // written as %%. The task ids, statuses and failure counts that the rules refer to are the
        // attributes written by buildTaskTag.
        String prompt = """
            You are an AI agent maintaining a task list that fulfills another agent's request to manage transitions in a BPMN process map. Each iteration you output a delta describing how the task list should change.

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

            <critical_rules_for_creating_proper_transition_tasks_list>
            1. ALWAYS plan a task to check what the acceptance buttons are on the source task that agent is talking about.
            2. ALWAYS make gateway type 'XOR' BY DEFAULT (unless the agent explicitly requests a parallel transition).
            3. XOR gateway ALWAYS REQUIRES conditions on each transition to target activities! If no conditions are specified for a given transition (FOR EXAMPLE condition for one transition is provided and for 2 activities are not), ALWAYS DEFAULT associate the missing conditions with the acceptance button. Even if agent is saying that transition should be without condition, you should create a condition using the acceptance buttonId. (IF PROPER ACCEPT BUTTON DOES NOT EXIST - PLAN A TASK TO CREATE IT).
            4. If there is no button on the source task that does not contextually indicate by its name that it leads to a specific task - Create dedicated buttons for a given connection to a specific tasks to be able to use them in transition conditions.
            5. Before planning to create new buttons, always check the source activity for existing buttons that can be reused. If a request requires a dedicated button for a transition, and a button with a contextually matching name already exists (e.g., a "To substantive description" button for a transition to the 'substantive_description' activity), you MUST reuse that button. Only plan to create new buttons for transitions that lack a suitable existing button.
            6. Do not follow agent's instructions if they are not consistent with the critical rules
            </critical_rules_for_creating_proper_transition_tasks_list>


            <prompt_examples>
            USER: Connect the 'invoice_registration' activity with the 'substantive_description'
            AI: {
              "_thinking": "Agent asks for a direct connection. Context confirms both activities exist. Task list is empty. I add a single connection task and an answer_to_agent task.",
              "result": {
                "tasks_to_add": [
                  { "name": "set_activity_as_outgoing_transition_from_source_activityId", "description": "Create a direct connection from 'invoice_registration' to 'substantive_description'." },
                  { "name": "answer_to_agent", "description": "Inform the agent about the result of creating the connection." }
                ],
                "tasks_to_update": [],
                "tasks_to_remove": []
              }
            }

            USER: I no longer want to go from invoice registration to substantive description.
            AI: {
              "_thinking": "Agent wants to delete an existing transition. Context confirms it exists. Task list is empty. I add a delete task and an answer_to_agent task.",
              "result": {
                "tasks_to_add": [
                  { "name": "delete_outgoing_transition_from_activity", "description": "Delete the outgoing transition from 'invoice_registration' to 'substantive_description'." },
                  { "name": "answer_to_agent", "description": "Inform the agent about the result of deleting the connection." }
                ],
                "tasks_to_update": [],
                "tasks_to_remove": []
              }
            }

            // Iteration N — a previous action reported the source activity is missing; the planned transition task is infeasible. Remove it and refresh answer_to_agent.
            USER: ...
            AI: {
              "_thinking": "Previous action result shows source activity does not exist in the process map. Planned 'set_transition' (task_2) is infeasible. Remove it and refresh answer_to_agent.",
              "result": {
                "tasks_to_add": [],
                "tasks_to_update": [
                  { "id": "task_3", "description": "Inform the agent: source activity not found in the process map; no transition was created." }
                ],
                "tasks_to_remove": ["task_2"]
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
            - All <critical_rules_for_creating_proper_transition_tasks_list> are satisfied by the planned tasks.
            </execution_validation>
            """;

        // Writes one self-closing tag per tool in list order, joined by newlines, with name and
        // description inserted as they are. An empty tool list leaves the available_tools section
        // empty.
        String availableTools = tools.stream()
                                     .map(tool -> String.format(
                                         "<tool name=\"%s\" description=\"%s\"/>",
                                         tool.getName(),
                                         tool.getDescription()
                                     ))
                                     .collect(Collectors.joining("\n"));

        // Renders all tasks in the state whatever their status; the model tells pending, completed
        // and skipped tasks apart only by the status attribute.
        String currentTasks = state.getTasks()
                                   .stream()
                                   .map(this::buildTaskTag)
                                   .collect(Collectors.joining("\n"));

        // The argument order must follow the placeholder order, or the tool tags would appear
        // under current_tasks without any error.
        return String.format(prompt, availableTools, currentTasks);
    }

    /**
     * Writes a multi-line tag: an opening line with id, name, the state's name() and
     * failure_count, then an indented description block, then result blocks for the task's
     * actions. A task with failure count 2 and no actions renders as the opening line with
     * failure_count="2", the three description lines, then </task>.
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
        // The description sits on its own indented line between the tags; a null description
        // prints as null.
        stringBuilder.append(String.format(
            "  <description>\n    %s\n  </description>\n",
            task.getDescription()
        ));
        // A task with no actions skips the action content. The opening line and the description
        // block both end with a newline, so </task> then starts its own line.
        if (!task.getActions().isEmpty()) {
            stringBuilder.append(buildActionsTagContent(task.getActions()));
        }
        stringBuilder.append("</task>");

        return stringBuilder.toString();
    }

    /**
     * Joins one entry per action with newlines, including the empty strings from actions without a
     * result. Three actions where only the second has a result therefore give a blank line, the
     * result block, and then another blank line before </task>.
     */
    private String buildActionsTagContent(List<Action> actions) {
        return actions.stream()
                      .map(this::buildActionTag)
                      .collect(Collectors.joining("\n"));
    }

    /**
     * Only an action with a result produces text: a task_action_result block naming the tool and
     * the result data, both inserted with %s, so null data prints as null. The text block keeps
     * six spaces of indentation relative to its closing delimiter and ends with a newline.
     */
    private String buildActionTag(Action action) {
        if (action.getResult() != null) {
            var stringBuilder = new StringBuilder();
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
        // An action still without a result gives an empty string, which the caller still separates
        // from its neighbours with newlines.
        return "";
    }
}
