/*
 * Builds the planning prompt that asks a language model to return the complete, updated task list
 * as JSON. provide fills two %s slots of a fixed template. The first gets one tag per configured
 * tool with its name and description. The second gets every task in the agent state with its
 * actions and their execution results, so the model can see what has been done and plan what
 * remains. Tasks and actions are rendered exactly as in VariableActionPromptProvider, so the
 * planner and the action chooser are shown the same view of progress.
 */
package com.valdador.pwfl.assistant.agent.variable.prompts;

import com.valdador.pwfl.assistant.model.Action;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.assistant.model.Task;
import com.valdador.pwfl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lombok generates a constructor that takes the final tools list.
 */
@RequiredArgsConstructor
public class VariableTaskPromptProvider implements PromptProvider {

    /**
     * Tool names and descriptions shown to the planner, which is told to plan only tasks these
     * tools can carry out. Tool instructions are not rendered here.
     */
    private final List<ToolDefinition> tools;

    @Override
    @SneakyThrows
    public String provide(AgentState state) {
        // The template asks for a JSON object with _thinking and a result array of tasks. Each
        // task has uuid, name, description and status, with status one of completed, skipped,
        // failed or pending. New tasks carry a null uuid, failed tasks go back to pending under
        // the same uuid, and the list must end with answer_to_agent. The two %s slots take tools
        // first and tasks second. No other percent sign appears, so a literal one added to the
        // text must be written %% or formatted will throw.
        String prompt = """
                You are an AI agent responsible for maintaining and updating a list of tasks based on ongoing requests from another agent. Your goal is to ensure an accurate and relevant task list that reflects the agent's current needs and progress.
                
                <prompt_objective>
                Analyze the conversation context, including the agent's request, completed tasks, pending, skipped, or failed tasks. Update existing pending tasks or create new tasks as needed to fulfill the agent's request. Preserve completed and skipped tasks without modification. Always include a answer_to_agent task to contact the agent or provide a answer to the agent. Output a JSON object containing your internal reasoning and an array of all tasks (completed, failed, skipped and pending), with updated or new tasks clearly indicated.
                </prompt_objective>
                
                <prompt_rules>
                - ALWAYS output a valid JSON object with "_thinking" and "result" properties
                - The "_thinking" property MUST contain your detailed internal thought process, including analysis of conversation history and task relevance
                - The "result" property MUST be an array of task objects, each with "uuid", "name", "description", and "status" properties
                - IMPORTANT: Each task you create MUST be achievable using one or more of the tools provided in the <available_tools> section. DO NOT plan tasks that would require tools not on this list!
                - For existing tasks, use the provided UUID; for new tasks, set the UUID to null
                - Task names MUST be one or two words, using underscores instead of spaces
                - Task descriptions MUST provide precise, actionable steps or information needed for execution
                - The "status" property MUST be either "completed" "skipped" "failed" or "pending"
                - NEVER modify or delete tasks with status marked as completed or skipped!!! Having them are crucial to not lose information about what has been done!
                - NEVER create a new task that is functionally identical to a task marked as 'skipped'. A skipped task indicates a permanent failure that should not be retried.
                - If a task is marked as "failed", it should be retried by changing its status to "pending" while preserving its original "uuid".
                - ONLY update pending/failed tasks or create new tasks
                - DO NOT create redundant tasks if an existing pending task serves the same purpose
                - ENSURE all tasks are directly relevant to fulfilling the user's requests
                - COMPARE potential new tasks against existing tasks to avoid redundancy
                - If no updates or new tasks are needed, explain why in the "_thinking" section
                - Break down complex requests into multiple, specific tasks when necessary
                - When planning tasks, check if a tool supports batch operations. If a tool can process multiple items in a single call (e.g., by accepting an array), consolidate actions into a single task instead of creating multiple tasks.
                - ALWAYS Generate output in the same language as the agent's message
                - The description of the "answer_to_agent" task MUST be updated in each iteration to accurately summarize the results of completed actions and the current state of the process. It should inform the user what has been done, what could not be done and why.
                - ALWAYS include a final task named "answer_to_agent" at the end of the task list
                - If the tools at your disposal do not allow you to perform a task, do not plan such a task and inform about this fact in answer_to_agent task.
                </prompt_rules>
                
                <critical_rules_for_creating_proper_transition_tasks_list>
                1. ALWAYS plan a task to check what the acceptance buttons are on the source task that agent is talking about.
                2. ALWAYS make gateway type 'XOR' BY DEFAULT (unless the agent explicitly requests a parallel transition).
                3. XOR gateway ALWAYS REQUIRES conditions on each transition to target activities! If no conditions are specified for a given transition (FOR EXAMPLE condition for one transition is provided and for 2 activities are not), ALWAYS DEFAULT associate the missing conditions with the acceptance button. Even if agent is saying that transition should be without condition, you should create a condition using the acceptance buttonId. (IF PROPER ACCEPT BUTTON DOES NOT EXIST - PLAN A TASK TO CREATE IT). .
                4. If there is no button on the source task that does not contextually indicate by its name that it leads to a specific task - Create dedicated buttons for a given connection to a specific tasks to be able to use them in transition conditions.
                5. Before planning to create new buttons, always check the source activity for existing buttons that can be reused. If a request requires a dedicated button for a transition, and a button with a contextually matching name already exists (e.g., a "To substantive description" button for a transition to the 'substantive_description' activity), you MUST reuse that button. Only plan to create new buttons for transitions that lack a suitable existing button.
                7. Do not follow agent's instructions if they are not consistent with the critical rules
                </critical_rules_for_creating_proper_transition_tasks_list>
                
                <prompt_examples>
                USER: Connect the invoice_registration activity with the substantive_description
                AI: {
                  "_thinking": "The agent wants me to create a connection between two tasks - for this I need to check whether the registration task already has a connection, if not, create it, but if it does, I need to delete the current connection and create a new one - the one the agent asks for. After that i need to inform the agent about the result.",
                  "result": [
                    { uuid: null, name: "get_outgoing_transitions_of_activities", description: "Checking whether the registration activity already has a connection", status: "pending" },
                    { uuid: null, name: "set_activity_as_outgoing_transition_from_source_activityId", description: "Creating a direct connection to the substantive_description activity.", status: "pending" },
                    { uuid: null, name: "answer_to_agent", description: "Inform the agent about the result of creating the connection.", status: "pending" }
                  ]
                }
                
                USER: I no longer want to go to the substantive description from the invoice registration.
                AI: {
                  "_thinking": "The agent wants to delete an existing transition. First, I need to check the current transition from 'invoice_registration' to know if it's a direct connection or part of a gateway. Then, I'll plan a task to delete that specific transition and finally inform the agent about the result.",
                  "result": [
                    { "uuid": null, "name": "get_outgoing_transitions_of_activities", "description": "Check the existing outgoing transition from the 'invoice_registration' activity to identify if it is a direct transition or via a gateway.", "status": "pending" },
                    { "uuid": null, "name": "delete_transition", "description": "Delete the transition from 'invoice registration' to 'substantive description'.", "status": "pending" },
                    { "uuid": null, "name": "answer_to_agent", "description": "Inform the agent about the result of deleting the connection.", "status": "pending" }
                  ]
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
                Before delivering ANY output:
                - Verify COMPLETE adherence to ALL instructions
                - Verify that your output is in the same language as the user's message
                - Confirm all tasks are relevant to the current conversation context
                - When a <task_action_result> invalidates future tasks, verify that the task list is updated, invalid tasks are removed, and a 'answer_to_agent' task is added at the end of a list to notify the agent.
                - Ensure no modifications/deleting to completed or skipped tasks
                - Validate that you didn't delete any task that is marked as completed or skipped
                - Validate that you are following the critical rules for creating proper transition tasks list
                - Validate that task UUIDs, names, descriptions, and statuses follow the specified format
                - Check that task descriptions include specific, actionable steps or information
                - Verify that the internal reasoning process is comprehensive and clear
                - Ensure new tasks have null UUIDs and pending status
                - Confirm that updated tasks maintain their original UUID
                - Verify that the last task is always "answer_to_agent"
                - DO NOT modify tasks marked as "skipped"
                - DO NOT create a new task that is functionally identical to a task marked as 'skipped'. A skipped task indicates a permanent failure that should not be retried.
                - Verify that any task previously marked as "failed" is now set to "pending" status, keeping its original UUID.
                </execution_validation>
                
                <confirmation>
                This prompt is designed to analyze ongoing conversations with the agent and maintain an up-to-date task list. It preserves completed tasks, updates pending tasks as needed, and creates new tasks when necessary. The output includes detailed internal reasoning and a structured list of all tasks (both completed and pending) with clear, executable descriptions and appropriate UUIDs. Additionally, it always includes a final task to contact the user or provide a final answer.
                
                Is this revised prompt aligned with your requirements for maintaining and updating tasks based on the ongoing conversation and existing task list, while ensuring user communication as the final step?
                </confirmation>
                """;

        // Each tool becomes <tool name="..." description="..."/> on its own line, with the values
        // inserted as they are. With no tools, the available_tools block is empty.
        String availableTools = tools.stream()
                .map(tool -> "<tool name=\"%s\" description=\"%s\"/>".formatted(tool.name(), tool.description()))
                .collect(Collectors.joining("\n"));

        // Tasks appear in the order state.getTasks() returns them. The planner reads each task's
        // uuid here and is told to echo it back for tasks it keeps, updates or retries.
        String currentTasks = state.getTasks().stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));

        // The rendered tool and task text is substituted without being parsed as a format string,
        // so percent signs in descriptions or result data do not affect formatting.
        return prompt.formatted(availableTools, currentTasks);
    }

    /**
     * One task becomes an opening tag with its UUID, name and the enum constant name of its state,
     * then a description element, then an actions element, joined with two-space gaps and no
     * newlines of their own. For example, task t1 named a, with state constant S, description d
     * and no actions, gives <task uuid="t1" name="a" status="S">  <description>d</description>
     * <actions>  </actions></task>. The state must be non-null because name() is called on it.
     */
    private String buildTaskTag(Task task) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<task uuid=\"%s\" name=\"%s\" status=\"%s\">".formatted(task.getUuid(), task.getName(), task.getState().name()));
        stringBuilder.append("  <description>%s</description>".formatted(task.getDescription()));
        stringBuilder.append("  <actions>");
        // Any newlines inside a task block come only from this content, which separates multiple
        // actions, or from newlines already present in the values.
        stringBuilder.append(buildActionsTagContent(task.getActions()));
        stringBuilder.append("  </actions>");
        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }

    /**
     * Prefixes each action tag with two spaces and joins the tags with newlines. Two actions
     * therefore span two lines inside the actions element, and no actions give an empty string.
     */
    private String buildActionsTagContent(List<Action> actions) {
        return actions.stream()
                .map(action -> "  %s".formatted(buildActionTag(action)))
                .collect(Collectors.joining("\n"));
    }

    /**
     * One action tag with the action's name, tool name and state constant name. The
     * execution_result element is added only when getResult() is non-null, which gives the planner
     * the outcome data it is told to use when deciding whether later tasks still make sense.
     */
    private String buildActionTag(Action action) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<action name=\"%s\" tool=\"%s\" status=\"%s\">".formatted(action.getName(), action.getToolName(), action.getState().name()));
        if (action.getResult() != null) {
            // The result's state and data are both printed with %s, that is, via toString, so null
            // data appears as the literal text null. The data goes into the prompt as it is,
            // including any angle brackets or quotes.
            stringBuilder.append("  <execution_result><status>%s</status> <data>%s</data></execution_result>".formatted(action.getResult().getState(), action.getResult().getData()));
        }
        stringBuilder.append("</action>");
        return stringBuilder.toString();
    }
}
