/*
 * Builds the text prompt that asks a language model to choose the next action: which tool to run
 * and for which task. provide fills a fixed template with two generated sections. The first
 * describes each injected tool by name, description and instruction. The second describes each
 * task in the agent state with its actions and any results they produced. Task rendering goes from
 * buildTaskTag through buildActionsTagContent to buildActionTag for each action, and the provider
 * keeps no state besides the tool list.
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
 * Lombok generates a constructor taking the tool list, the only final field, and provide reads
 * that same list on every call.
 */
@RequiredArgsConstructor
public class VariableActionPromptProvider implements PromptProvider {

    /**
     * Tools offered to the model, rendered in list order; an empty list leaves the available_tools
     * section blank.
     */
    private final List<ToolDefinition> tools;

    @Override
    @SneakyThrows
    public String provide(AgentState state) {
        // The template is used as a format string with exactly two %s markers, so any literal
        // percent sign added to this text must be written as %% to keep String.format from reading
        // it as a conversion.
        String prompt = """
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
                                    "_thinking": "The user wants to create an invoice process. The task planning phase has just created a fresh list of tasks. All tasks are pending. The first logical action is to execute the first task in the sequence, which is 'set_process_id'. I will select this task to begin.",
                                    "result": {
                                       "name": "set_process_id",
                                       "tool_name": "set_process_id",
                                       "task_id": "task_1"
                                    }
                                  }

                                  USER: Create a Resource Booking Process consisting of three steps: Request, Availability Check, Booking Confirmation
                                  AI: {
                                    "_thinking": "This is for the original request to create a Resource Booking Process. I'm in the middle of execution. I need to check the current task list to see what's next. I see that 'set_process_name' is completed. The next pending task is to create the 'Request', 'Availability Check' and 'Booking Confirmation' activities. That is my next action.",
                                    "result": {
                                       "name": "create_activities",
                                       "tool_name": "create_activities",
                                       "task_id": "task_3"
                                    }
                                  }

                                  USER: Create a Resource Booking Process consisting of three steps: Request, Availability Check, Booking Confirmation
                                  AI: {
                                    "_thinking": "This is for the original request to create a Resource Booking Process. I have been executing the plan. I see that all modeling tasks (creating the process, activities) are marked as 'completed'. The only remaining task in my list is 'final_answer'. This should be my next and final action.",
                                    "result": {
                                       "name": "final_answer",
                                       "tool_name": "final_answer",
                                       "task_id": "task_10"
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
                - Verify that your output is in english language
                - Confirm the chosen action is the most appropriate next step given all available information
                - Ensure the action is relevant to the current conversation context, tasks, or user needs
                - Validate that the action name, tool name, and task_id follow the specified format
                - Verify that the internal reasoning process is comprehensive and clearly justifies the chosen action
                - Ensure the task_id is correctly associated with an existing task from the current_tasks list
                </execution_validation>
                """;

        // Each tool becomes one tag with its name and description as attributes and its
        // instruction as a nested element; tags are joined with newlines, with no separator after
        // the last one.
        var availableTools = tools.stream()
                .map(tool -> String.format(
                        "<tool name=\"%s\" description=\"%s\">" +
                                "<instruction>%s</instruction>" +
                                "</tool>",
                        tool.getName(),
                        tool.getDescription(),
                        tool.getInstruction()
                ))
                .collect(Collectors.joining("\n"));

        // Tasks are rendered in the order the state returns them; with no tasks the current_tasks
        // section is sent empty.
        String currentTasks =
                state.getTasks().stream()
                        .map(this::buildTaskTag)
                        .collect(Collectors.joining("\n"));

        // The markers are filled by position, tools first and tasks second. Because tool and task
        // text arrive as arguments rather than as part of the format string, percent signs inside
        // them are copied unchanged.
        return String.format(prompt, availableTools, currentTasks);
    }

    /**
     * Renders one task as a tag with id, name and status attributes, followed by its description
     * and an actions element listing every action. The status is the state's name(), so a task
     * whose getState() is null throws a NullPointerException here. Example: task_1 with
     * description D and no actions renders as the opening tag, then two spaces and
     * <description>D</description>, then two spaces and <actions>, then two spaces and </actions>,
     * then </task>.
     */
    private String buildTaskTag(Task task) {
        var stringBuilder = new StringBuilder();
        stringBuilder.append(String.format(
                "<task id=\"%s\" name=\"%s\" status=\"%s\">",
                task.getId(),
                task.getName(),
                task.getState().name()
        ));

        // The parts are appended without line breaks, so the opening tag, description and actions
        // wrapper share one line, and only the newlines between actions split it.
        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        stringBuilder.append("  <actions>");
        stringBuilder.append(buildActionsTagContent(task.getActions()));
        stringBuilder.append("  </actions>");


        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }

    /**
     * Prefixes each action tag with two spaces and joins them with newlines; an empty action list
     * yields an empty string, leaving the actions element empty.
     */
    private String buildActionsTagContent(List<Action> actions) {
        return actions.stream()
                .map(action -> String.format("  %s", buildActionTag(action)))
                .collect(Collectors.joining("\n"));
    }

    /**
     * Renders one action with its name, tool name and status attributes; the execution_result
     * element is added only when the action has a result, so an action without one shows just its
     * opening and closing tags.
     */
    private String buildActionTag(Action action) {
        var stringBuilder = new StringBuilder();
        stringBuilder.append(String.format(
                "<action name=\"%s\" tool=\"%s\" status=\"%s\">", action.getName(), action.getToolName(), action.getState().name()));

        if (action.getResult() != null) {
            // The result state and data are formatted with %s, so they appear through toString,
            // and null data is printed as the word null rather than being skipped.
            stringBuilder.append(String.format(
                    "  <execution_result><status>%s</status> <data>%s</data></execution_result>",
                    action.getResult().getState(),
                    action.getResult().getData()
            ));
        }
        stringBuilder.append("</action>");
        return stringBuilder.toString();
    }

}
