/*
 * Builds the prompt that asks a language model to choose the next action, as a fixed text template
 * with two slots. The first slot gets one tag per injected ToolDefinition, and the second gets one
 * tag per task in the AgentState. Each task tag nests its action tags through buildTaskTag,
 * buildActionsTagContent and buildActionTag. The only field is the tool list, and each call reads
 * the state again, so the output reflects the tasks and results at the time of the call.
 */
package com.valdador.pwfl.impl.assistant.agent.main.prompts;

import com.valdador.pwfl.impl.assistant.model.Action;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.model.Task;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import lombok.RequiredArgsConstructor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lombok generates a constructor that takes the tool list, which is the only final field.
 */
@RequiredArgsConstructor
public class MainActionPromptProvider implements PromptProvider {

    /**
     * Tools offered to the model, rendered in list order, each with its name, description and
     * instruction.
     */
    private final List<ToolDefinition> tools;

    /**
     * Formats the two dynamic sections and substitutes them into the template, tools first and
     * tasks second.
     */
    @Override
    public String provide(AgentState state) {
        // The template has exactly two %s placeholders and no other percent signs, so
        // String.format can fill it. Any literal percent added here must be written as %% or
        // format will throw.
        var prompt = """
                 You are an AI assistant responsible for determining the next immediate action to take based on the ongoing conversation, current tasks, and all available information. Your goal is to decide on the most appropriate next step and prepare the payload for the selected tool.

                <prompt_objective>
                                   Analyze the conversation context, current tasks, their actions, and all available information. Determine the most appropriate next action by selecting a tool, associating it with the relevant task, and generating the valid payload for the selected tool following its specific instruction format. Output a JSON object containing your internal reasoning and a detailed action object.
                </prompt_objective>

                <prompt_rules>
                                   - ALWAYS output a valid JSON object with "_thinking" and "result" properties
                                   - The "_thinking" property MUST contain your detailed internal thought process, including analysis of the current situation and justification for the chosen next action and payload generation
                                   - The "result" property MUST be an object with "name", "tool_name", "task_id" properties
                                   - The "name" property should be a brief description of the action
                                   - The "tool_name" property MUST be one of the explicitly defined tools. Creating new tools is not supported and will not function, Only listed tools are permitted.
                                   - The "task_id" property MUST contain the ID of the associated task from the current_tasks list
                                   - PRIORITIZE actions based on urgency, importance, and logical flow of task progression
                                   - Tasks with a 'pending' status that involve checking for the existence of a component MUST be prioritized over any other tasks
                                   - CONSIDER the current environment, general context, and user's recent inputs when deciding the next action
                                   - If no action is needed, explain why in the "_thinking" section and set "result" to null
                                   - ALWAYS Generate output in english language
                                   - ENSURE the chosen action is directly relevant to advancing tasks or responding to the user's needs
                </prompt_rules>

                <prompt_examples>
                                   USER: Create an invoice process for me.
                                   AI: {
                                     "_thinking": "The user wants to create a process. I have a pending task 'create_structure' which is responsible for creating the process and basic activities. This task requires the 'activities_variables_agent' tool. I will instruct the agent to check and create if needed.",
                                     "result": {
                                       "name": "delegate_creation_of_activities_and_variables",
                                       "tool_name": "activities_variables_agent",
                                       "task_id": "task_1"
                                     }
                                   }

                                   USER: Connect Registration to Approval.
                                   AI: {
                                     "_thinking": "The pending task is 'setup_flow'. This involves creating transitions, which is the domain of the 'transitions_agent'. I need to use the 'transitions_agent' tool.",
                                     "result": {
                                       "name": "delegate_flow",
                                       "tool_name": "transitions_agent",
                                       "task_id": "task_2"
                                     }
                                   }

                                   USER: Create an invoice process. (After all tasks are done)
                                   AI: {
                                     "_thinking": "All operational tasks are completed. The only remaining task is 'final_answer' to inform the user.",
                                     "result": {
                                       "name": "provide_answer",
                                       "tool_name": "final_answer",
                                       "task_id": "task_3"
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

                 <execution_validation>
                 Before delivering ANY output:
                 - Verify COMPLETE adherence to ALL instructions
                 - Verify that your output is in the english language
                 - Confirm the chosen action is the most appropriate next step given all available information
                 - Ensure the action is relevant to the current conversation context, tasks, or user needs
                 - Validate that the action name, tool name, and task_id follow the specified format
                 - Verify that the internal reasoning process is comprehensive and clearly justifies the chosen action
                 - Ensure the task_id is correctly associated with an existing task from the current_tasks list
                 </execution_validation>
                """;
        // Each tool becomes one line, for example a tool named final_answer yields <tool
        // name="final_answer" description="..."><instruction>...</instruction></tool>. An empty
        // tool list leaves the available_tools section blank.
        var availableTools = tools.stream()
                .map(tool -> String.format("<tool name=\"%s\" description=\"%s\"><instruction>%s</instruction></tool>",
                        tool.getName(),
                        tool.getDescription(),
                        tool.getInstruction()))
                .collect(Collectors.joining("\n"));
        // Tasks are joined with newlines in list order, and an empty task list leaves
        // current_tasks blank. state.getTasks() must not be null or the stream call fails.
        var currentTasks = state.getTasks().stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));
        // Arguments are positional, so swapping them would put tasks under available_tools and
        // tools under current_tasks.
        prompt = String.format(prompt,
                availableTools,
                currentTasks);
        return prompt;
    }

    /**
     * Builds one task tag whose status is the enum constant name from getState().name(). The
     * description and actions follow on the same line because no newline is appended between
     * parts; only the action list itself contains line breaks.
     */
    private String buildTaskTag(final Task task) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<task id=\"%s\" name=\"%s\" status=\"%s\">", task.getId(), task.getName(), task.getState().name()));
        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        stringBuilder.append("  <actions>");
        stringBuilder.append(buildActionsTagContent(task.getActions()));
        stringBuilder.append("  </actions>");
        stringBuilder.append("</task>");

        return stringBuilder.toString();
    }

    /**
     * Prefixes each action tag with two spaces and joins them with newlines. An empty action list
     * produces an empty string, so the task shows an empty actions element.
     */
    private String buildActionsTagContent(final List<Action> actions) {
        return actions.stream()
                .map(action -> String.format("  %s", buildActionTag(action)))
                .collect(Collectors.joining("\n"));
    }

    /**
     * Adds the execution_result element only when the action has a result, so pending actions
     * appear as bare tags. The result's state and data go through %s, so their toString output is
     * shown, and null data prints as the text null.
     */
    private String buildActionTag(final Action action) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<action name=\"%s\" tool=\"%s\" status=\"%s\">", action.getName(), action.getToolName(), action.getState().name()));
        if (action.getResult() != null) {
            stringBuilder.append(String.format("  <execution_result><status>%s</status> <data>%s</data></execution_result>", action.getResult().getState(), action.getResult().getData()));
        }
        stringBuilder.append("</action>");

        return stringBuilder.toString();
    }
}
