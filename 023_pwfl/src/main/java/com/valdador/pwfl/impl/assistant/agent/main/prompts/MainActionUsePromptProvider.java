/*
 * Builds the prompt that asks a language model to write the payload for an action that has already
 * been chosen. The current task is found by matching task ids against state.getTask(), and inside
 * it the action whose id equals state.getAction(). That action's tool name then selects the
 * instruction of the matching ToolDefinition, and the action itself is serialized to JSON. Every
 * task is also listed with the result data collected from its actions, so the model can reuse ids
 * produced by earlier steps. When the task, action or tool cannot be found, the matching slot is
 * left empty instead of failing.
 */
package com.valdador.pwfl.impl.assistant.agent.main.prompts;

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
 * Lombok generates a constructor that takes the tool list.
 */
@RequiredArgsConstructor
public class MainActionUsePromptProvider implements PromptProvider {

    /**
     * Searched by tool name to supply the selected tool's instruction; if two tools share a name,
     * the first in list order wins.
     */
    private final List<ToolDefinition> tools;

    /**
     * Fills the four template slots from the state, and the current task lookup is done once and
     * shared by the three helpers that need it.
     */
    @Override
    public String provide(AgentState state) {
        // A new mapper is created on each call and is used only to serialize the current action.
        final ObjectMapper objectMapper = new AIAssistantObjectMapper();
        // The template contains exactly four %s placeholders, filled in order with all tasks,
        // current task, tool instruction and action JSON. It has no other percent signs, so any
        // literal percent added here must be written as %%.
        var prompt = """
                 You're AI assistant, preparing to execute an action using a specific tool. Your task is to generate the appropriate payload based on the tool's instruction format.
                            
                 <prompt_objective>
                                   Generate a valid payload for the selected tool following its specific instruction format, considering the current context, action details, current task and the results of previously executed tasks. ensure NO DUPLICATES are created by checking existence first.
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
                                   - WHEN CREATING COMPONENTS: Construct the query to STRICTLY follow an "upsert" logic: "Check if X exists. If NO, create X. If YES, use existing X. Return ID." NEVER instruct to blindly create without checking first.
                </prompt_rules>
                            
                 <prompt_examples>
                                   USER: Create an invoice process with Registration and Approval steps.
                                   AI: {
                                     "_thinking": "The task is to ensure the process structure exists. I will instruct the activities agent to check and depend of existence to create or not the process activities and return their IDs.",
                                     "result": {
                                       "query": "Set a process name to 'Invoice Process'. Check first if the activities 'Registration' and 'Approval' exist, if they exist don't create them again and just inform me about this fact and return me their activityId's, if not - please create them and return me their activityId's."
                                     }
                                   }
                
                                   USER: From Registration go to Approval.
                                   AI: {
                                     "_thinking": "I need to connect to activities - Registration to Approval. I see in the results of the previous task (in <all_tasks>) that 'Registration' has activityId 'regist_ation' and 'Approval' has activityId 'approv'. I will use these IDs to instruct the transitions agent.",
                                     "result": {
                                       "query": "Create a direct transition from activity of activityId 'regist_ation' (Registration) to activity of activityId 'approv' (Approval). If transition already exists, do not create it again and just inform me about this fact."
                                     }
                                   }
                
                                   USER: If Amount > 1000 go to Manager.
                                   AI: {
                                     "_thinking": "I need a conditional transition. From previous results I know: Registration activityId ='reg_123' and Manager activityId ='mgr_789', variableId of variable Amount='amount'.",
                                     "result": {
                                       "query": "From activity of activityId 'reg_123', create a gateway transition. If variable 'amount_var_001' > 1000, transition to activity with activityId 'mgr_789'. If transition already exists, do not create it again and just inform me about this fact."
                                     }
                                   }
                
                                   USER: Add a 'comment' field to the Registration step.
                                   AI: {
                                     "_thinking": "The user wants to add a variable to a specific activity. This is an 'activities_variables_agent' task.",
                                     "result": {
                                       "query": "Ensure a variable named 'Comment' of type STRING exists, and assign it to the 'Registration' activity. Ensure if variable exists - if doesn't exist, create it and assign it to the 'Registration' activity. After that inform me about the result and provide me the variableId and activityId of this components."
                                       }
                                     }
                
                                   USER: Create 3 activities: 'Scanning', 'Verification', 'Archiving'.
                                   AI: {
                                     "_thinking": "The user wants to create multiple activities. I will instruct the activities agent to ensure their existence (check first, then create if missing) and crucially, to return their IDs for future reference.",
                                     "result": {
                                       "query": "Check if activities 'Scanning', 'Verification', 'Archiving' exist. If any do not exist, create them. If they already exist, do not recreate them but inform me about this fact. In both cases, return the activityId for each of these 3 activities."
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

        // Compares each task id with the state's task id using equals on the task side. A null
        // state task id therefore matches nothing and yields an empty Optional, while a task with
        // a null id would throw. With duplicate ids, the first task wins.
        final Optional<Task> currentTask = state.getTasks().stream().filter(task -> task.getId().equals(state.getTask())).findFirst();
        final String currentTaskInfo = getCurrentTask(currentTask);

        // Argument order must follow the placeholder order; all_tasks also includes the current
        // task, so its result data appears there too.
        return String.format(prompt,
                buildAllTasks(state.getTasks()),
                currentTaskInfo,
                getSelectedTool(currentTask, state),
                getCurrentAction(currentTask, state, objectMapper));
    }

    /**
     * Renders the current task as a self-closing tag followed by its description, or an empty
     * string when no task matched. Unlike buildTaskTag, it lists neither actions nor results.
     */
    private String getCurrentTask(final Optional<Task> currentTask) {
        final StringBuilder currentTaskStringBuilder = new StringBuilder();
        if (currentTask.isPresent()) {
            final Task task = currentTask.get();
            currentTaskStringBuilder.append(String.format("<task id=\"%s\" name=\"%s\" status=\"%s\"/>", task.getId(), task.getName(), task.getState().name()));
            currentTaskStringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        }

        return currentTaskStringBuilder.toString();
    }

    /**
     * Returns only the instruction text of the tool named by the current action. The result is
     * empty when no task matched, when no action in that task has the state's action id, or when
     * no tool has that name.
     */
    private String getSelectedTool(final Optional<Task> currentTask, final AgentState state) {
        if (currentTask.isEmpty()) {
            return "";
        }

        // This lookup is repeated in getCurrentAction with the same rule. Both must stay in step
        // so the instruction and the serialized action refer to the same action.
        final Optional<Action> currentAction = currentTask.get().getActions().stream()
                .filter(action -> action.getId().equals(state.getAction())).findFirst();

        if (currentAction.isEmpty()) {
            return "";
        }

        final Optional<String> currentTool = tools.stream()
                .filter(tool -> tool.getName().equals(currentAction.get().getToolName()))
                .map(ToolDefinition::getInstruction)
                .findFirst();

        return currentTool.orElse("");
    }

    @SneakyThrows
    private String getCurrentAction(final Optional<Task> currentTask, final AgentState state, final ObjectMapper objectMapper) {
        if (currentTask.isEmpty()) {
            return "";
        }

        final Optional<Action> currentAction = currentTask.get().getActions().stream()
                .filter(action -> action.getId().equals(state.getAction())).findFirst();

        if (currentAction.isEmpty()) {
            return "";
        }

        // Serializes the whole Action object with the assistant mapper, so the fields the model
        // sees depend on that mapper's settings.
        return objectMapper.writeValueAsString(currentAction.get());
    }

    /**
     * Joins one tag per task with newlines, and an empty list gives an empty all_tasks section.
     */
    private String buildAllTasks(final List<Task> tasks) {
        return tasks.stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));
    }

    /**
     * Unlike the tag builder in the action-choosing prompt, this one omits action tags and shows
     * only the collected result data between the result markers.
     */
    private String buildTaskTag(final Task task) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("<task id=\"%s\" name=\"%s\" status=\"%s\">", task.getId(), task.getName(), task.getState().name()));
        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        stringBuilder.append("  <result>");
        // Skips actions with no result and results with no data, then joins the toString of each
        // remaining data value with newlines. For example, with three actions where one has no
        // result and one has a result with null data, only one data string appears. If nothing
        // remains, the result element is empty.
        final String resultData = task.getActions().stream()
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
