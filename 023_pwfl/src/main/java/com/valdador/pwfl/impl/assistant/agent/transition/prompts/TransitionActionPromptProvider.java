/*
 * Builds the prompt for the transition agent, which picks the next tool call and names an action,
 * a tool and the task it serves. provide fills two %s slots in one text block, tools first and
 * tasks second. Each tool tag carries its instruction text alongside its name and description.
 * Each task is rendered with an <actions> element listing every action with its state, plus an
 * execution result once the action has one. Unlike the planning prompt, tasks here show no failure
 * count and the prompt includes no process-map thoughts.
 */
package com.valdador.pwfl.impl.assistant.agent.transition.prompts;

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
 * Lombok generates a constructor whose one argument is the tool list, the only final field.
 */
@RequiredArgsConstructor
public class TransitionActionPromptProvider implements PromptProvider {

    /**
     * Tool definitions offered to the model. Their instruction text is included so the model can
     * shape the payload for the tool it picks, as the prompt objective asks.
     */
    private final List<ToolDefinition> tools;

    @Override
    public String provide(AgentState state) {
        // Two %s slots, tools then tasks. As in any String.format template, a literal percent sign
        // added here needs %%. Lines under <prompt_objective> and <prompt_rules> keep their extra
        // indentation, because the text block strips only the indentation common to all lines.
        val promptTemplate = """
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
                                  - ALWAYS Generate output in English language
                                  - ENSURE the chosen action is directly relevant to advancing tasks or responding to the user's needs
                </prompt_rules>

                <prompt_examples>
                    USER: Add 'Approve' and 'Reject' buttons to the 'review' activity.
                    AI: {
                      "_thinking": "The user wants to add accept buttons to the 'review' activity. I need to find the pending task related to this request. I found a task 'Add buttons to review' with id 'task_1'. The correct tool for this is 'create_accept_buttons_on_activities'.",
                      "result": {
                        "name": "create_approve_reject_buttons",
                        "tool_name": "create_accept_buttons_on_activities",
                        "task_id": "task_1"
                      }
                    }

                    USER: Connect 'registration' activity to 'review' activity.
                    AI: {
                      "_thinking": "The user wants to create a direct transition from 'registration' to 'review'. I'll look for a relevant task. Found 'Connect registration to review' (id: 'task_2'). The tool to use is 'set_activity_as_outgoing_transition_from_source_activityId'.",
                      "result": {
                        "name": "connect_registration_to_review",
                        "tool_name": "set_activity_as_outgoing_transition_from_source_activityId",
                        "task_id": "task_2"
                      }
                    }

                    USER: If 'Approve' is clicked, go to 'payment', otherwise go to 'end_process'.
                    AI: {
                      "_thinking": "This request describes a conditional flow (gateway) from the current activity (assumed 'review' based on context or previous turn). I need to set up an XOR gateway. The task 'Define review logic' (id: 'task_3') is pending. I will use 'set_gateway_as_outgoing_transition_from_source_activityId'.",
                      "result": {
                        "name": "set_review_gateway",
                        "tool_name": "set_gateway_as_outgoing_transition_from_source_activityId",
                        "task_id": "task_3"
                      }
                    }

                    USER: Connect 'registration' activity to 'review' activity.
                    AI: {
                      "_thinking": "The user asks to connect 'registration' to 'review'. I checked the <current_tasks> and the task corresponding to this request (id: 'task_2') is already 'completed'. In fact, all tasks in the list are 'completed'. Therefore, I don't need to perform any map modification. I will use 'answer_to_agent' to inform the user that the task is done.",
                      "result": {
                        "name": "provide_final_response",
                        "tool_name": "answer_to_agent",
                        "task_id": "task_2"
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

        // Each tool is one line: a tool element with name and description attributes wrapping an
        // <instruction> child. For a tool named x the line starts <tool name="x"
        // description="..."><instruction>. An empty tool list leaves <available_tools> blank.
        String availableTools = tools.stream()
                .map(tool -> String.format(
                        "<tool name=\"%s\" description=\"%s\">" +
                                "<instruction>%s</instruction></tool>",
                        tool.getName(),
                        tool.getDescription(),
                        tool.getInstruction())
                )
                .collect(Collectors.joining("\n"));
        // Tasks are joined with newlines in the order the state returns them. The model must pick
        // its task_id from these tags.
        String currentTasks = state.getTasks().stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));

        // Only two arguments, matching the two placeholders in order. Any slot added to the
        // template needs a matching argument here, or String.format throws.
        return String.format(promptTemplate,
                availableTools,
                currentTasks);
    }

    /**
     * The fixed parts of the task element contain no line breaks, so a task renders on a single
     * line apart from the newlines between its actions. The status attribute is the enum constant
     * name of the task state.
     */
    private String buildTaskTag(Task task) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(
                String.format("<task id=\"%s\" name=\"%s\" status=\"%s\">",
                        task.getId(),
                        task.getName(),
                        task.getState().name()
                )
        );
        stringBuilder.append(
                String.format("  <description>%s</description>",
                        task.getDescription()
                )
        );
        // The actions wrapper is written even when the list is empty, giving <actions>  </actions>
        // with surrounding spaces for a fresh task. This lets the model tell that no action has
        // been tried yet.
        stringBuilder.append("  <actions>");
        stringBuilder.append(
                buildActionsTagContent(task.getActions())
        );
        stringBuilder.append("  </actions>");
        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }

    /**
     * Prefixes each action with two spaces and separates them with newlines. An empty list joins
     * to an empty string.
     */
    private String buildActionsTagContent(List<Action> actions) {
        return actions.stream().map(action -> String.format(
                "  %s",
                buildActionTag(action)))
                .collect(Collectors.joining("\n"));
    }

    /**
     * Every action is rendered, with or without a result, so the model can see earlier attempts
     * and the tools they used. The status attribute is the enum name of the action state.
     */
    private String buildActionTag(Action action) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<action name=\"%s\" tool=\"%s\" status=\"%s\">",
                action.getName(), action.getToolName(), action.getState().name()
        ));
        // The execution result is appended only once it is set. Its status goes through %s, so the
        // text comes from the result state's toString rather than from an explicit name() call as
        // for the action and the task.
        if (action.getResult() != null) {
            stringBuilder.append(String.format(
                    "  <execution_result><status>%s</status> <data>%s</data></execution_result>",
                    action.getResult().getState(), action.getResult().getData()
            ));
        }
        // Closes the action element whether or not a result was appended.
        stringBuilder.append("</action>");
        return stringBuilder.toString();
    }
}
