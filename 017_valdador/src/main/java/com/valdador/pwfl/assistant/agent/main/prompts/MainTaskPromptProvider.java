/*
 * Builds the system prompt for a planning step that maintains a task list. It fills a fixed text
 * template with three pieces of runtime data: the process-map thoughts from the agent state, a tag
 * listing of the tools given at construction, and a tag rendering of the current tasks with their
 * actions and any execution results. provide renders the tools and tasks into strings first, then
 * substitutes all three values into the template's placeholders by position. Task rendering runs
 * through buildTaskTag, then buildActionsTagContent, then buildActionTag for each action. Apart
 * from the injected tool list, no state is kept between calls, so every call rebuilds the whole
 * prompt from the given state.
 */
package com.valdador.pwfl.assistant.agent.main.prompts;

import com.valdador.pwfl.assistant.model.Action;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.assistant.model.Task;
import com.valdador.pwfl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import lombok.RequiredArgsConstructor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lombok generates a constructor that takes the final tools field, so the tool list is fixed per
 * instance and reused by every provide call.
 */
@RequiredArgsConstructor
public class MainTaskPromptProvider implements PromptProvider {

    /**
     * Only each tool's name and description are read, and the tools appear in the prompt in this
     * list's order.
     */
    private final List<ToolDefinition> tools;

    /**
     * Calls stream on state.getTasks() and reads state.getThoughts().getProcessMap(), so the state
     * must have a non-null task list and non-null thoughts, or a NullPointerException is thrown
     * before any formatting happens.
     */
    @Override
    public String provide(AgentState state) {
        // The template has exactly three %s placeholders, which String.format fills by position:
        // process map, then tools, then tasks. Braces in the JSON examples are plain text to
        // String.format. Any percent sign added to this text must be written as %% or formatting
        // will misread it. The text block strips the common leading indentation, so the prompt
        // starts at column zero.
        String prompt = """
                You are an AI assistant responsible for maintaining and updating a list of tasks based on ongoing conversations with the user. Your goal is to ensure an accurate and relevant task list that reflects the user's current needs and progress.
                
                <prompt_objective>
                Analyze the conversation context, including the user's latest request, completed tasks, pending, skipped, or failed tasks. Update existing pending tasks or create new tasks as needed to fulfill the user's request. Preserve completed and skipped tasks without modification. Always include a final task to contact the user or provide a final answer. Output a JSON object containing your internal reasoning and an array of all tasks (completed, failed, skipped and pending), with updated or new tasks clearly indicated.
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
                - NEVER modify or delete tasks with status marked as completed or skipped!! Having them are crucial to not lose information about what has been done!
                - NEVER create a new task that is functionally identical to a task marked as 'skipped'. A skipped task indicates a permanent failure that should not be retried.
                - If a task is marked as "failed", it should be retried by changing its status to "pending" while preserving its original "uuid".
                - ONLY update pending/failed tasks or create new tasks
                - DO NOT create redundant tasks if an existing pending task serves the same purpose
                - ENSURE all tasks are directly relevant to fulfilling the user's requests
                - COMPARE potential new tasks against existing tasks to avoid redundancy
                - If no updates or new tasks are needed, explain why in the "_thinking" section
                - Break down complex requests into multiple, specific tasks when necessary
                - ALWAYS Generate output in the same language as the user's message
                - The description of the "final_answer" task MUST be updated in each iteration to accurately summarize the results of completed actions and the current state of the process. It should inform the user what has been done, what could not be done and why.
                - ALWAYS include a final task named "final_answer" at the end of the task list
                - ANALYZE results from previously executed actions (<task_action_result> tag). If a result indicates that a subsequent planned tasks are no longer valid (e.g., a component doesn't exist), you MUST adjust the task list accordingly to this situation: UPDATE the task list and DELETE the task associated with the missing component and inform user about this fact in a final_answer task at the end of a list.
                - Before delegating a task for creating/modifying/deleting any component: ALWAYS plan a task/tasks to ask for existance of a component to proper agent to check current process state to know what is currently on a BPMN process map! READ DESCRIPTION OF THE TOOLS TO CHOOSE THE CORRECT AGENT.
                - If the tools at your disposal do not allow you to perform a task, do not plan such a task and inform about this fact in final_answer task
                </prompt_rules>
                
                <prompt_examples>
                USER: Create an invoice process for me.
                AI: {
                  "_thinking": "The user wants to create an invoice process. I need to break this down into atomic tasks. First, set the process name. Finally, confirm with the user.",
                  "result": [
                    { uuid: null, name: "setting_process_name",description: "Set the process name of Invoice Process", status: "pending" },
                    { uuid: null, name: "final_answer", description: "Inform the user that the 'Invoice Process' has been created.", status: "pending" }
                  ]
                }
                
                USER: Combine the Content Description with the tasks of Invoice Registration, First Level Acceptance and Accounting.
                AI: {
                  "_thinking": "The user wants to connect several activities. First, I need to check if the 'Content Description', 'Invoice Registration', 'First Level Acceptance', and 'Accounting' activities exist. Then, to create the connections, I need to invoke the transition_agent, which is responsible for creating transitions and provide him information about activityIds. Finally, I will inform the user about the result.",
                  "result": [
                    { "uuid": null, "name": "get_activities", "description": "Check if the 'Content Description', 'Invoice Registration', 'First-degree Acceptance', and 'Accounting' activities exist.", "status": "pending" },
                    { "uuid": null, "name": "run_transition_agent", "description": "Invoke the transition agent to create the appropriate connections between the activities.", "status": "pending" },
                    { "uuid": null, "name": "final_answer", "description": "Inform the user about the result of the task connection operation.", "status": "pending" }
                  ]
                }
                
                USER: From Registration I want to go to Content Description, and also to Consultation, but only if ((net amount is greater than 500 AND gross amount is less than 1000) OR net_amount == 5000) or if the 'Accept for consultation' button was clicked.
                AI: {
                  "_thinking": "The user wants to create a complex conditional transition from 'Registration' to two other activities. The conditions involve two variables ('net amount', 'gross amount') and one button ('accept for consultation'). The correct approach is to first verify the existence of the activity and variables components using the 'activities_variables_agent', then I need to ask transition_agent to check if the 'Accept for consultation' button exists in 'Registration' activity. In case of existence I will use it to query transitions_agent to create a proper transition logic. If not I will ask in delegate_transition_logic task to create this button and proper transition which user wants.",
                  "result": [
                    { "uuid": null, "name": "check_variables_activities", "description": "Check if the activities 'Registration', 'Content Description', 'Consultation' and variables 'net amount', 'gross amount' exist.", "status": "pending" },
                    { "uuid": null, "name": "check_accept_button", "description": "Ask transition_agent to check if the 'Accept for consultation' button exists in 'Registration' activity. Only this information is needed to delegate the transition logic to the transitions_agent in next task.", "status": "pending" },
                    { "uuid": null, "name": "delegate_transition_logic", "description": "Delegate to the transitions_agent the task: From 'Registration' create a transition to 'Content Description', and a conditional transition to 'Consultation' if ((net amount > 500 AND gross amount < 1000) OR net_amount == 5000) or if the 'accept for consultation' button was clicked.", "status": "pending" },
                    { "uuid": null, "name": "final_answer", "description": "Inform the user about the result of creating the transitions.", "status": "pending" }
                  ]
                }
                
                USER: Create 5 activities for me: 'Application Registration', 'Application Verification', 'Application Acceptance', 'Application Rejection', 'Application Consultation', and 5 variables: 'Subject of the application', 'Waiting Time', 'Is Accepted', 'Comments', 'Application Registration Date'.
                AI: {
                  "_thinking": "The user wants to create 5 new activities and 5 new variables. The available tools allow for batch creation of both activities and variables. Therefore, I will plan one task to create all the requested activities and another task to create all the requested variables. Finally, I'll add a final_answer task to inform the user about the completion.",
                  "result": [
                    { "uuid": null, "name": "create_activities", "description": "Create the following activities: 'Application Registration', 'Application Verification', 'Application Acceptance', 'Application Rejection', 'Application Consultation'.", "status": "pending" },
                    { "uuid": null, "name": "create_variables", "description": "Create the following variables: 'Subject of the application', 'Waiting Time', 'Is Accepted', 'Comments', 'Application Registration Date'.", "status": "pending" },
                    { "uuid": null, "name": "final_answer", "description": "Inform the user that the requested activities and variables have been created.", "status": "pending" }
                  ]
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
                Before delivering ANY output:
                - Verify COMPLETE adherence to ALL instructions
                - Verify that your output is in the same language as the user's message
                - Confirm all tasks are relevant to the current conversation context
                - Ensure no modifications to completed or skipped tasks
                - Validate that you didn't delete any task that is marked as completed or skipped
                - When a <task_action_result> invalidates future tasks, verify that the task list is updated, invalid tasks are removed, and a 'final_answer' task is added at the end of a list to notify the user.
                - Validate that task UUIDs, names, descriptions, and statuses follow the specified format
                - Check that task descriptions include specific, actionable steps or information
                - Verify that the internal reasoning process is comprehensive and clear
                - Ensure new tasks have null UUIDs and pending status
                - Confirm that updated tasks maintain their original UUID
                - Verify that the last task is always "final_answer"
                - DO NOT modify tasks marked as "skipped"
                - DO NOT create a new task that is functionally identical to a task marked as 'skipped'. A skipped task indicates a permanent failure that should not be retried.
                - Verify that any task previously marked as "failed" is now set to "pending" status, keeping its original UUID.
                </execution_validation>
                
                <confirmation>
                This prompt is designed to analyze ongoing conversations with the user and maintain an up-to-date task list. It preserves completed tasks, updates pending tasks as needed, and creates new tasks when necessary. The output includes detailed internal reasoning and a structured list of all tasks (both completed and pending) with clear, executable descriptions and appropriate UUIDs. Additionally, it always includes a final task to contact the user or provide a final answer.
                
                Is this revised prompt aligned with your requirements for maintaining and updating tasks based on the ongoing conversation and existing task list, while ensuring user communication as the final step?
                </confirmation>
                """;

        // Each tool becomes one self-closing tag on its own line. For example, a tool named "x"
        // with description "y" renders as <tool name="x" description="y"/>. An empty tool list
        // joins to an empty string, which leaves the available_tools section blank. The values are
        // inserted as they are, with no escaping.
        String availableTools = tools.stream()
                .map(tool -> String.format("<tool name=\"%s\" description=\"%s\"/>", tool.name(), tool.description()))
                .collect(Collectors.joining("\n"));

        // Tasks are rendered in list order, one task tag per entry, joined by newlines. Each tag
        // carries the task's uuid so the model can refer back to existing tasks. An empty task
        // list leaves the current_tasks section blank.
        String currentTasks = state.getTasks().stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));

        // The argument order here must match the placeholder order in the template. A null process
        // map is formatted by %s as the text "null" rather than failing.
        return String.format(prompt,
                state.getThoughts().getProcessMap(),
                availableTools,
                currentTasks);
    }

    /**
     * Renders one task as a tag whose attributes are the uuid, the name and the state's enum
     * constant name, followed by its description and its actions. A null uuid or name appears as
     * the text "null". Apart from the newlines between actions, everything is appended without
     * line breaks, so the two-space prefixes are inline padding, not indentation.
     */
    private String buildTaskTag(Task task) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<task uuid=\"%s\" name=\"%s\" status=\"%s\">",
                task.getUuid(), task.getName(), task.getState().name()));
        // The description is inserted as raw text, so any markup inside it becomes part of the
        // surrounding tag structure that the model reads.
        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        // The actions wrapper is always written, so a task with no actions still renders as "
        // <actions>  </actions>". task.getActions() must not be null, because it is streamed in
        // buildActionsTagContent.
        stringBuilder.append("  <actions>");
        stringBuilder.append(buildActionsTagContent(task.getActions()));
        stringBuilder.append("  </actions>");
        // Closes the tag opened at the start of this method, which keeps each task self-contained
        // when the tasks are joined by newlines.
        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }

    /**
     * Prefixes each action tag with two spaces and joins the tags with newlines. For two actions A
     * and B, the wrapper becomes "  <actions>  <action A…>\n  <action B…>  </actions>". The first
     * action therefore stays on the line with the opening wrapper, and the last one shares a line
     * with the closing wrapper.
     */
    private String buildActionsTagContent(List<Action> actions) {
        return actions.stream().map(action ->
                String.format("  %s", buildActionTag(action))).collect(Collectors.joining("\n"));
    }

    /**
     * Renders one action with its name, tool name and state, and nests the execution result only
     * when one exists. The state attribute uses the enum's name(), so it shows the constant
     * exactly as declared.
     */
    private String buildActionTag(Action action) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<action name=\"%s\" tool=\"%s\" status=\"%s\">",
                action.getName(), action.getToolName(), action.getState().name()));
        // Actions without a result render as an empty action tag, which lets the model tell
        // actions that have not run from finished ones. The result's state and data are formatted
        // through %s, which uses toString rather than name(). A null data value appears as "null".
        if (action.getResult() != null) {
            stringBuilder.append(String.format("  <execution_result><status>%s</status> <data>%s</data></execution_result>",
                    action.getResult().getState(), action.getResult().getData()));
        }
        // The closing tag is always appended, with or without a result, so the action element
        // stays balanced either way.
        stringBuilder.append("</action>");
        return stringBuilder.toString();
    }
}
