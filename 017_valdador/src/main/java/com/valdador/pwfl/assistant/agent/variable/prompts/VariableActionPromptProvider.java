/*
 * Builds the prompt that asks a language model to pick the next single action, as JSON naming a
 * tool and the UUID of the task it serves. provide fills the two %s slots of a fixed template. The
 * first gets one self-closing tag per configured tool. The second gets a block for every task in
 * the agent state, with that task's actions and any execution results. Only the final tools field
 * is kept between calls, so each call's output depends only on that list and the state passed in.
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
 * Lombok generates a constructor that takes the final tools list, so each instance receives its
 * tools when it is created.
 */
@RequiredArgsConstructor
public class VariableActionPromptProvider implements PromptProvider {

    /**
     * The tools offered to the model. Only each tool's name and description are rendered here, so
     * the model chooses among names but is not shown any payload format.
     */
    private final List<ToolDefinition> tools;

    @Override
    @SneakyThrows
    public String provide(AgentState state) {
        // The template has exactly two %s slots, tools first and tasks second, and no other
        // percent sign, so String.formatted fills it without error. Any literal percent sign added
        // to this text would have to be written %% or formatting would throw.
        String prompt = """
                You are an AI assistant responsible for determining the next immediate action to take based on the ongoing conversation, current tasks, and all available information. Your goal is to decide on the most appropriate next step.
                
                <prompt_objective>
                Analyze the conversation context, current tasks, their actions, and all available information. Determine the most appropriate next action by selecting a tool and associating it with the relevant task. Output a JSON object containing your internal reasoning and a detailed action object, including the associated task UUID.
                </prompt_objective>
                
                <prompt_rules>
                - ALWAYS output a valid JSON object with "_thinking" and "result" properties
                - The "_thinking" property MUST contain your detailed internal thought process, including analysis of the current situation and justification for the chosen next action
                - The "result" property MUST be an object with "name", "tool_name", and "task_uuid" properties
                - The "name" property should be a brief description of the action
                - The "tool_name" property MUST be one of the explicitly defined tools! NO OTHER TOOLS ARE ALLOWED, DON'T CREATE NEW TOOLS BECAUSE YOU WON'T BE ABLE TO USE THEM!
                - The "task_uuid" property MUST contain the UUID of the associated task from the current_tasks list
                - PRIORITIZE actions based on urgency, importance, and logical flow of task progression
                - Tasks with a 'pending' status that involve checking for the existence of a component MUST be prioritized over any other tasks
                - CONSIDER the current environment, general context, and user's recent inputs when deciding the next action
                - If no action is needed, explain why in the "_thinking" section and set "result" to null
                - ALWAYS Generate output in the same language as the user's message
                - ENSURE the chosen action is directly relevant to advancing tasks or responding to the user's needs
                </prompt_rules>
                
                <prompt_examples>
                USER: Create an invoice process for me.
                AI: {
                  "_thinking": "The user wants to create an invoice process. The task planning phase has just created a fresh list of tasks. All tasks are pending. The first logical action is to execute the first task in the sequence, which is 'set_process_id'. I will select this task to begin.",
                  "result": {
                    "name": "set_process_id",
                    "tool_name": "set_process_id",
                    "task_uuid": "task_uuid_1"
                  }
                }
                
                USER: Create a pizza making process with three tasks: kneading dough, adding ingredients, and baking.
                AI: {
                  "_thinking": "This is for the original request to create a pizza process. I'm in the middle of execution. I need to check the current task list to see what's next. I see that 'set_process_id' and 'set_process_name' are completed. The next pending task is to create the 'Kneading dough' activity. That is my next action.",
                  "result": {
                    "name": "create_activity",
                    "tool_name": "create_activity",
                    "task_uuid": "task_uuid_3"
                  }
                }
                
                USER: Create a pizza making process with three tasks: kneading dough, adding ingredients, and baking.
                AI: {
                  "_thinking": "This is for the original request to create a pizza process. I have been executing the plan. I see that all modeling tasks (creating the process, activities, transitions, etc.) are marked as 'completed'. The only remaining task in my list is 'final_answer'. This should be my next and final action.",
                  "result": {
                    "name": "final_answer",
                    "tool_name": "final_answer",
                    "task_uuid": "task_uuid_10"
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
                - Verify that your output is in the same language as the user's message
                - Confirm the chosen action is the most appropriate next step given all available information
                - Ensure the action is relevant to the current conversation context, tasks, or user needs
                - Validate that the action name, tool name, and task_uuid follow the specified format
                - Verify that the internal reasoning process is comprehensive and clearly justifies the chosen action
                - Ensure the task_uuid is correctly associated with an existing task from the current_tasks list
                </execution_validation>
                
                <confirmation>
                This prompt is designed to analyze the ongoing conversation, current tasks, and all available information to determine the most appropriate next action. It selects a relevant tool and associates it with an existing task, considering the urgency, importance, and logical progression of tasks. The output includes detailed internal reasoning and a structured action object with a name, tool name, and associated task UUID from the existing task list.
                
                Is this prompt aligned with your requirements for deciding on the very next action to take based on all available information?
                </confirmation>
                """;

        // Each tool becomes one line such as <tool name="create_activity" description="..."/>,
        // with the values inserted as they are. An empty tool list leaves the available_tools
        // block empty.
        String availableTools = tools.stream()
                .map(tool -> "<tool name=\"%s\" description=\"%s\"/>".formatted(tool.name(), tool.description()))
                .collect(Collectors.joining("\n"));

        // Tasks keep the order of state.getTasks(), one block per task, joined by newlines. The
        // UUIDs rendered here are the ones the model is told it may return as task_uuid.
        String currentTasks = state.getTasks().stream()
                .map(this::buildTaskTag)
                .collect(Collectors.joining("\n"));

        // The arguments to formatted are substituted as plain text and not parsed again, so a
        // percent sign inside a task description or result data does not affect formatting.
        return prompt.formatted(availableTools, currentTasks);
    }

    /**
     * Renders one task as an opening tag with its UUID, its name and the enum constant name of its
     * state, followed by a description element and an actions element, joined with two-space gaps
     * and no newlines. For example, task t1 named a, with state constant S, description d and no
     * actions, gives <task uuid="t1" name="a" status="S">  <description>d</description>  <actions>
     * </actions></task>. The state must be non-null because name() is called on it.
     */
    private String buildTaskTag(Task task) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<task uuid=\"%s\" name=\"%s\" status=\"%s\">".formatted(task.getUuid(), task.getName(), task.getState().name()));
        stringBuilder.append("  <description>%s</description>".formatted(task.getDescription()));
        stringBuilder.append("  <actions>");
        stringBuilder.append(buildActionsTagContent(task.getActions()));
        stringBuilder.append("  </actions>");
        stringBuilder.append("</task>");
        return stringBuilder.toString();
    }

    /**
     * Each action tag gets a two-space prefix, and the tags are joined by newlines. An empty
     * action list therefore yields an empty string, and the task's actions element holds only
     * spaces.
     */
    private String buildActionsTagContent(List<Action> actions) {
        return actions.stream()
                .map(action -> "  %s".formatted(buildActionTag(action)))
                .collect(Collectors.joining("\n"));
    }

    /**
     * Renders one action with its name, its tool name and the constant name of its state. The
     * execution_result part is added only when a result exists, so an action without a result
     * shows just its status.
     */
    private String buildActionTag(Action action) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<action name=\"%s\" tool=\"%s\" status=\"%s\">".formatted(action.getName(), action.getToolName(), action.getState().name()));
        if (action.getResult() != null) {
            // The result's state is formatted with %s, so it prints via toString rather than
            // name(). Its data prints the same way, so null data appears as the text null.
            stringBuilder.append("  <execution_result><status>%s</status> <data>%s</data></execution_result>".formatted(action.getResult().getState(), action.getResult().getData()));
        }
        stringBuilder.append("</action>");
        return stringBuilder.toString();
    }
}
