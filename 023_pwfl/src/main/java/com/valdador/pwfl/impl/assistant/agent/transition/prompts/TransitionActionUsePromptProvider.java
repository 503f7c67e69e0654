/*
 * Builds the prompt that asks a model for a JSON payload for one tool call, by filling a fixed
 * template with four context sections taken from an AgentState. provide finds the current task
 * once, by matching task ids against the state's task id, and passes that Optional to the helpers.
 * The selected tool's instruction and the current action's JSON both come from the action whose id
 * equals the state's action id. Every task in the state is also rendered with the data of its
 * action results, so earlier outputs reach the model. When no task or action matches, the
 * dependent sections are empty strings and a prompt is still returned.
 */
package com.valdador.pwfl.impl.assistant.agent.transition.prompts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.impl.assistant.model.Action;
import com.valdador.pwfl.impl.assistant.model.ActionResult;
import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.model.Task;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.config.AIAssistantObjectMapper;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Lombok generates a constructor that takes the tool list, the only field; provide reads that list
 * and the given state and keeps nothing between calls.
 */
@RequiredArgsConstructor
public class TransitionActionUsePromptProvider implements PromptProvider {

    /**
     * Tool definitions are searched by exact name in getSelectedTool. If two definitions share a
     * name, the first in list order supplies the instruction. A name with no entry gives an empty
     * selected_tool section.
     */
    private final List<ToolDefinition> tools;

    @Override
    @SneakyThrows
    public String provide(AgentState state) {
        // A new mapper is made on each call and is used only in getCurrentAction to serialize the
        // matched action, so its settings decide how the current_action section looks.
        var objectMapper = new AIAssistantObjectMapper();

        // The four %s placeholders are filled by position in this order: all_tasks, selected_tool,
        // current_task, current_action. The whole template is the format string, so any literal
        // percent sign added here must be written as %% or String.format throws; percent signs
        // inside the inserted values are not interpreted.
        var prompt = """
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
                              USER: Add 'Approve' and 'Reject' buttons to the 'review' activityId.
                              AI: {
                                "_thinking": "The task is to create accept buttons. I need the activityId (which I can infer is 'review') and the list of button names.",
                                "result": {
                                  "activities" : [{
                                    "activityId": "review",
                                    "acceptButtonNames": ["Approve", "Reject"]
                                    }]
                                }
                              }

                              USER: Connect activity with activityId 'registration' to activity with activityId 'review'.
                              AI: {
                                "_thinking": "The task is to create a direct transition between two activities, and current action is 'connect_activities' and choosen tool is 'set_activity_as_outgoing_transition_from_source_activityId'",
                                "result": {
                                  "sourceActivityId": "registration",
                                  "targetActivityId": "review"
                                }
                              }

                              USER: If 'Approve' is clicked, go to activityId 'payment', otherwise go to 'accounting'.
                              AI: {
                                "_thinking": "This requires a gateway transition based on button clicks. I need to define the gateway logic for the 'review' activityId.",
                                "result": {
                                  "sourceActivityId": "review",
                                  "gatewayType": "XOR",
                                  "transitions": [
                                    { "targetActivityId": "payment", "condition": { "type": "button", "acceptButtonId": "approve" } },
                                    { "targetActivityId": "accounting", "condition": { "type": "button", "acceptButtonId": "reject" } }
                                  ]
                                }
                              }

                              USER: If variable 'amount' is greater than 5000, go to 'manager_approval', otherwise if 'risk_level' is 'High', go to 'risk_assessment', else go to 'auto_approval'.
                              AI: {
                                "_thinking": "This requires a complex gateway transition. The user describes a nested logic: check 'amount' first, then check 'risk_level' if the first check fails. I'll model this as an XOR gateway from the current activity (inferred or from context).",
                                "result": {
                                  "sourceActivityId": "check_request",
                                  "gatewayType": "XOR",
                                  "transitions": [
                                    {
                                      "targetActivityId": "manager_approval",
                                      "condition": { "type": "simple", "variableId": "amount", "operator": ">", "value": 5000 }
                                    },
                                    {
                                      "targetActivityId": "risk_assessment",
                                      "condition": { "type": "simple", "variableId": "risk_level", "operator": "==", "value": "High" }
                                    },
                                    {
                                      "targetActivityId": "auto_approval",
                                      "condition": { "type": "simple", "variableId": "risk_level", "operator": "!==", "value": "High" }
                                    }
                                  ]
                                }
                              }

                              USER: Go to 'special_handling' if ('customer_type' is 'Premium' AND 'purchase_amount' > 1000) OR (customer_region is 'International').
                              AI: {
                                "_thinking": "This condition requires grouping logic: (A AND B) OR C. I will create a top-level OR group containing an AND group and a simple condition.",
                                "result": {
                                  "sourceActivityId": "order_review",
                                  "gatewayType": "XOR",
                                  "transitions": [
                                    {
                                      "targetActivityId": "special_handling",
                                      "condition": {
                                        "type": "group",
                                        "operator": "OR",
                                        "conditions": [
                                          {
                                            "type": "group",
                                            "operator": "AND",
                                            "conditions": [
                                              { "type": "simple", "variableId": "customer_type", "operator": "==", "value": "Premium" },
                                              { "type": "simple", "variableId": "purchase_amount", "operator": ">", "value": "1000" }
                                            ]
                                          },
                                          { "type": "simple", "variableId": "customer_region", "operator": "==", "value": "International" }
                                        ]
                                      }
                                    }
                                  ]
                                }
                              }
            </prompt_examples>

            <dynamic_context>
            <all_tasks>
            %s
            </all_tasks>

            <selected_tool>
            %s
            </selected_tool>

            <current_task>
            %s
            </current_task>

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

        // Picks the task whose id equals the state's current task id. With duplicate ids only the
        // first in list order is used. With no match the Optional is empty, and selected_tool,
        // current_task and current_action all come out blank while all_tasks is still filled.
        var currentTask = state.getTasks()
                .stream()
                .filter(task -> task.getId().equals(state.getTask()))
                .findFirst();

        var currentTaskInfo = getCurrentTask(currentTask);

        // The argument order must match the placeholder order in the template. Swapping two
        // arguments would, for example, put the tool instruction inside current_action, and no
        // error would be raised.
        return String.format(
            prompt,
            buildAllTasks(state.getTasks()),
            getSelectedTool(currentTask, state),
            currentTaskInfo,
            getCurrentAction(currentTask, state, objectMapper)
        );
    }

    /**
     * Renders only the current task as one tag, without the result element that buildTaskTag adds;
     * an empty Optional gives an empty string.
     */
    private String getCurrentTask(Optional<Task> currentTask) {
        var currentTaskStringBuilder = new StringBuilder();

        if (currentTask.isPresent()) {
            var task = currentTask.get();
            currentTaskStringBuilder.append(
                String.format(
                    "<task id=\"%s\" name=\"%s\" status=\"%s\">",
                    task.getId(),
                    task.getName(),
                    task.getState().name()
                )
            );
            // No line breaks are added, so the opening tag, description and closing tag sit on one
            // line. A null description is formatted as the text null.
            currentTaskStringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
            currentTaskStringBuilder.append("</task>");
        }

        return currentTaskStringBuilder.toString();
    }

    /**
     * Finds the action by id within the current task, then maps its tool name to that tool's
     * instruction text. Returns an empty string when there is no current task, no action with the
     * state's action id, or no tool with that name.
     */
    private String getSelectedTool(Optional<Task> currentTask, AgentState state) {
        if(currentTask.isEmpty()) {
            return "";
        }

        // Only the current task's actions are searched, so an action id that exists only in
        // another task is not found here.
        var currentAction = currentTask.get()
                .getActions()
                .stream()
                .filter(action -> action.getId().equals(state.getAction()))
                .findFirst();

        if(currentAction.isEmpty()) {
            return "";
        }

        // Matching uses equals on the tool name, so any difference in case or spacing between the
        // action's tool name and the definition gives no match and an empty section.
        return tools
                .stream()
                .filter(tool -> tool.getName().equals(currentAction.get().getToolName()))
                .map(ToolDefinition::getInstruction)
                .findFirst()
                .orElse("");
    }

    /**
     * Uses the same action lookup as getSelectedTool, so both sections start from the same action.
     * If the action is found but its tool is not, current_action is filled while selected_tool
     * stays empty. Lombok's SneakyThrows rethrows the mapper's checked JsonProcessingException
     * without declaring it, so a serialization failure propagates out of provide.
     */
    @SneakyThrows
    private String getCurrentAction(Optional<Task> currentTask, AgentState state, ObjectMapper objectMapper) {
        if(currentTask.isEmpty()) {
            return "";
        }

        var currentAction = currentTask.get()
                .getActions()
                .stream()
                .filter(action -> action.getId().equals(state.getAction()))
                .findFirst();

        if(currentAction.isEmpty()) {
            return "";
        }

        // The whole Action is written as a single JSON string using the mapper created in provide.
        return objectMapper.writeValueAsString(currentAction.get());
    }

    /**
     * Joins the tags of all tasks in the state, in list order, with newlines; an empty task list
     * gives an empty all_tasks section.
     */
    private String buildAllTasks(List<Task> tasks) {
        return tasks.stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));
    }

    /**
     * Unlike getCurrentTask, this tag also carries a result element built from the task's action
     * results, which is how data from earlier steps reaches the payload prompt.
     */
    private String buildTaskTag(Task task) {
        var stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<task id=\"%s\" name=\"%s\" status=\"%s\">", task.getId(), task.getName(), task.getState().name()));
        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        stringBuilder.append("  <result>");

        // Keeps the data of each action whose result and data are both non-null, converted with
        // toString and joined by newlines. For three actions with data A, no result, and data B,
        // the element holds A and B on separate lines; with no such action it is empty.
        var resultData = task.getActions().stream()
                .map(Action::getResult)
                .filter(Objects::nonNull)
                .map(ActionResult::getData)
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining("\n"));

        stringBuilder.append(resultData);
        stringBuilder.append("  </result>");
        stringBuilder.append("</task>");

        return stringBuilder.toString();
    }
}
