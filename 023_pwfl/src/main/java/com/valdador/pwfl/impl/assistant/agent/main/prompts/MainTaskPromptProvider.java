/*
 * Builds the system prompt for the planning agent, which turns the conversation into a delta of
 * tasks to add, update and remove. provide fills the three %s slots of one text block in order:
 * the stored process-map thoughts, one tag per configured tool, and one tag per task from the
 * agent state. Each task tag nests the results of its finished actions, so the planner sees tool
 * output under the <task_action_result> element its rules refer to. Nothing is cached, and every
 * call reads the state afresh, so the prompt follows the task list from one iteration to the next.
 */
package com.valdador.pwfl.impl.assistant.agent.main.prompts;

import com.valdador.pwfl.impl.assistant.model.Action;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.model.Task;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import lombok.RequiredArgsConstructor;
import lombok.val;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lombok generates a constructor whose one argument is the tool list, since that is the only final
 * field.
 */
@RequiredArgsConstructor
public class MainTaskPromptProvider implements PromptProvider {

    /**
     * Tool definitions shown to the planner. Only the name and description are rendered here, so
     * the instruction text a tool definition also exposes stays out of this prompt.
     */
    private final List<ToolDefinition> tools;

    @Override
    public String provide(AgentState state) {
        // String.format reads every percent sign in this text block as a format specifier, so a
        // literal percent sign added here must be written as %%. The three %s slots must stay in
        // the same order as the arguments passed at the end of the method. The text block strips
        // the indentation common to all lines, so the prompt reaches the model flush left.
        val promptTemplate = """
            You are an AI assistant maintaining a task list that evolves with the user's conversation. Each iteration you output a delta describing how the list should change.

            <prompt_objective>
            - Analyze the user's latest request together with the current task list (pending / completed / skipped) and any action results.
            - Output a JSON delta with three arrays: "tasks_to_add", "tasks_to_update", "tasks_to_remove" — changes only, never the full list.
            - The system handles task IDs, statuses, retries and field constraints — you focus on planning content.
            </prompt_objective>

            <prompt_rules>
            Output format:
            - Output a valid JSON object with two top-level properties: "_thinking" (your reasoning) and "result" (the delta).
            - "result" always contains all three arrays. Use [] for a category with no changes and explain in "_thinking" why.

            Task planning principles:
            - Keep every task directly relevant to fulfilling the user's request.
            - Reuse existing pending tasks where applicable — check <current_tasks> before adding.
            - A task named "final_answer" MUST always exist: add it via "tasks_to_add" if missing, otherwise refresh its description via "tasks_to_update" to reflect current progress.
            - Delegate to sub-agents with a single comprehensive "ensure" instruction (e.g. "Ensure activity X exists and has variable Y assigned"). Sub-agents check and create in one execution — keep planning at one task per logical operation instead of splitting into "check" then "act".
            - If your available tools cannot fulfill the user's request, plan no operational tasks and explain the limitation inside the "final_answer" description.

            Reacting to action results (<task_action_result>):
            - If a result invalidates a planned task, remove it via "tasks_to_remove" and refresh "final_answer" accordingly.
            - If a result changes the context for a future task, update its description via "tasks_to_update".
            - Tasks with failure_count > 0 are auto-retried by the system; you may improve their description for the next retry, or remove them if they became infeasible.

            Field rules (the system enforces these — these rules describe what valid input looks like):
            - "tasks_to_add" entries: exactly two fields — "name" (one or two words with underscores) and "description".
            - "description" format — write a routing intent in 1-2 sentences, max ~50 words. State the target sub-agent (or tool) and the logical operation. Reference the user message for operational details with phrases like "as described in the user message" or "as the user mentioned" instead of copying names, lists or conditions.
            - "tasks_to_update" entries: exactly two fields — "id" of a pending task and a new "description" (same routing-intent format). Only the description is mutable; only pending tasks accept updates.
            - "tasks_to_remove" entries: ID strings of pending tasks only.

            Language:
            - Generate the entire output in English.
            </prompt_rules>

            <prompt_examples>
            USER: Create an invoice process for me.
            AI: {
              "_thinking": "User requests invoice process without details. Task list is empty. I add a structure task, a flow task and a final_answer.",
              "result": {
                "tasks_to_add": [
                  { "name": "create_activities_and_variables", "description": "Delegate to 'activities_variables_agent': ensure activities and variables for the process requested in the user message exist." },
                  { "name": "create_transitions", "description": "Delegate to 'transitions_agent': connect the created activities according to the flow implied by the user message." },
                  { "name": "final_answer", "description": "Inform the user about the result of creating the process requested in the user message." }
                ],
                "tasks_to_update": [],
                "tasks_to_remove": []
              }
            }

            USER: From 'Registration' go to 'Content Description', and also to 'Consultation' if (net amount > 500 OR button 'Consult' is clicked).
            AI: {
              "_thinking": "Complex flow requested. Task list empty. Delegate structure ensure to activities agent and conditional flow to transitions agent.",
              "result": {
                "tasks_to_add": [
                  { "name": "ensure_components", "description": "Delegate to 'activities_variables_agent': ensure the activities and variable listed in the user message exist and return their IDs." },
                  { "name": "implement_logic", "description": "Delegate to 'transitions_agent': create the direct and conditional transitions between the activities as described in the user message, ensuring any referenced button exists." },
                  { "name": "final_answer", "description": "Inform the user about the result of building the requested conditional flow." }
                ],
                "tasks_to_update": [],
                "tasks_to_remove": []
              }
            }

            USER: Export the process to a PDF file.
            AI: {
              "_thinking": "No PDF export tool is available (toolset restricted to BPMN map operations). I plan no operational task and explain in final_answer.",
              "result": {
                "tasks_to_add": [
                  { "name": "final_answer", "description": "Inform the user that the export requested in the user message cannot be fulfilled because the toolset is restricted to BPMN map creation." }
                ],
                "tasks_to_update": [],
                "tasks_to_remove": []
              }
            }

            // Iteration 2 — first operational task already completed; refresh final_answer to reflect progress, nothing else changes.
            USER: Create an invoice process with 'Registration' and 'Approval' activities and an 'Amount' variable. Then connect them.
            AI: {
              "_thinking": "Task 'ensure_structure' (task_1) completed: activities and variable created. 'setup_flow' (task_2) is still pending. I only refresh final_answer description; no add/remove needed.",
              "result": {
                "tasks_to_add": [],
                "tasks_to_update": [
                  { "id": "task_3", "description": "Inform the user that the activities and variable from the user message are ready." }
                ],
                "tasks_to_remove": []
              }
            }

            // Iteration N — an action result invalidates a planned task; remove it and refresh final_answer.
            USER: ...
            AI: {
              "_thinking": "Task 'verify_component' showed that 'Consultation' does not exist and cannot be created. Planned task 'connect_to_consultation' (task_5) is now infeasible. Removing it and refreshing final_answer.",
              "result": {
                "tasks_to_add": [],
                "tasks_to_update": [
                  { "id": "task_3", "description": "Inform the user that the target activity from the user message was not found and could not be created, so no connection was established." }
                ],
                "tasks_to_remove": ["task_5"]
              }
            }
            </prompt_examples>

            <dynamic_context>

            <initial_thoughts_about_bpmn_process_map note="These are your initial thoughts you had when you received the user message about BPMN process map you are working with user. Some of them might be outdated.">
            %s
            </initial_thoughts_about_bpmn_process_map>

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
            - Every "description" is 1-2 sentences (~50 words max) and reads as a routing intent — it does NOT enumerate names, lists, conditions or other operational details that already live in the user's message.
            - A "final_answer" task exists in <current_tasks> or is being created in this iteration.
            - No new task duplicates an existing pending task or a previously skipped one.
            </execution_validation>
            """;

        // Each tool becomes a self-closing tag on its own line. For tools a and b the result is
        // <tool name="a" description="..."/>, a newline, then <tool name="b" description="..."/>.
        // An empty tool list yields an empty string, which leaves <available_tools> blank.
        String availableTools = tools.stream()
                .map(tool -> String.format(
                        "<tool name=\"%s\" description=\"%s\"/>",
                        tool.getName(), tool.getDescription()))
                .collect(Collectors.joining("\n"));

        // Tasks keep the order in which the state returns them. The ids shown in these tags are
        // what the planner has to echo back in tasks_to_update and tasks_to_remove.
        String currentTasks = state.getTasks().stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));

        // The arguments match the placeholders in order: thoughts on the process map, then tools,
        // then tasks. A missing argument makes String.format throw MissingFormatArgumentException,
        // and swapping two arguments would put content under the wrong tag.
        return String.format(promptTemplate,
                state.getThoughts().getProcessMap(),
                availableTools,
                currentTasks);
    }

    /**
     * Renders one task as a multi-line element. Its status attribute is the enum constant name of
     * the task state, and failure_count gives the count the rules tie to automatic retries. For id
     * task_3, name final_answer and failure count 0, the first line reads <task id="task_3"
     * name="final_answer" status="..." failure_count="0">.
     */
    private String buildTaskTag(Task task) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<task id=\"%s\" name=\"%s\" status=\"%s\" failure_count=\"%s\">\n",
                task.getId(), task.getName(), task.getState().name(), task.getFailureCount()));
        stringBuilder.append(String.format("  <description>\n    %s\n  </description>\n", task.getDescription()));
        // A task with no actions gets no action content at all, so a fresh task is only its
        // opening line, its description block and its closing tag.
        if (!task.getActions().isEmpty()) {
            stringBuilder.append(buildActionsTagContent(task.getActions()));
        }
        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }

    /**
     * Joins the rendered actions with newlines. An action without a result renders as an empty
     * string, and each result tag already ends in a newline. So a list holding a result-bearing
     * action, a pending one and another result-bearing one yields the first tag, two more
     * newlines, then the last tag: blank lines, but no stray markup.
     */
    private String buildActionsTagContent(List<Action> actions) {
        return actions.stream()
                .map(this::buildActionTag)
                .collect(Collectors.joining("\n"));
    }

    /**
     * Only the outcome of an action reaches the planner, meaning the tool name and the result
     * data, not the action's own name or state.
     */
    private String buildActionTag(Action action) {
        // An action that has no result yet contributes nothing, so the planner sees only actions
        // whose result has been recorded.
        if (action.getResult() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.format("      <task_action_result>\n        <used_tool>%s</used_tool>\n        <tool_execution_result>\n        %s\n        </tool_execution_result>\n      </task_action_result>\n",
                    action.getToolName(), action.getResult().getData()));
            return stringBuilder.toString();
        } else {
            return "";
        }
    }
}
