/*
 * Builds the prompt that asks the transition agent's model to choose its next action. provide
 * fills a fixed template with two generated sections. The first is the available tools, one
 * self-closing tag per ToolDefinition with its name and description. The second is the current
 * tasks, each with its actions and any execution results. The tool list is fixed at construction,
 * while the tasks are read from the AgentState on every call, so repeated calls show the model its
 * progress as statuses and results change. The model is told to reply in JSON with _thinking and a
 * result naming a tool and task UUID.
 */
package com.valdador.pwfl.assistant.agent.transition.prompts;

import com.valdador.pwfl.assistant.model.Action;
import com.valdador.pwfl.assistant.model.AgentState;
import com.valdador.pwfl.assistant.model.Task;
import com.valdador.pwfl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.assistant.tools.ToolDefinition;

import java.util.List;
import java.util.stream.Collectors;

public class TransitionActionPromptProvider implements PromptProvider {

    /**
     * These are the tools the model may pick from. Only their names and descriptions reach this
     * prompt; their invocation instructions are not included.
     */
    private final List<ToolDefinition> tools;

    @Override
    public String provide(AgentState state) {
        // The template holds exactly two %s placeholders, filled in order by the tool list and
        // then the task list. Any other percent sign added to this text must be written as %%, or
        // String.format will treat it as a format specifier.
        final String prompt = """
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

        // Each tool becomes one line such as <tool name="x" description="..."/>. Descriptions are
        // inserted verbatim, so quotes and line breaks inside them end up inside the attribute
        // text. An empty tool list leaves the section blank.
        final String availableTools = tools.stream().map(tool -> String.format("<tool name=\"%s\" description=\"%s\"/>", tool.name(), tool.description())).collect(Collectors.joining("\n"));
        // Tasks keep the order of state.getTasks() and are separated by newlines. An empty list
        // gives an empty current_tasks section.
        final String currentTasks = state.getTasks().stream().map(this::buildTaskTag).collect(Collectors.joining("\n"));

        return String.format(prompt, availableTools, currentTasks);
    }

    /**
     * Renders one task on a single line, apart from the newlines between its actions. For a task
     * with two actions the output is <task uuid=.. name=.. status=..>
     * <description>..</description>  <actions>  <action ..>..</action>\n  <action ..>..</action>
     * </actions></task>. The status is the enum constant name of the task state.
     */
    private String buildTaskTag(Task task) {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("<task uuid=\"%s\" name=\"%s\" status=\"%s\">", task.getUuid(), task.getName(), task.getState().name()));
        stringBuilder.append(String.format("  <description>%s</description>", task.getDescription()));
        stringBuilder.append("  <actions>");
        stringBuilder.append(buildActionsTagContent(task.getActions()));
        stringBuilder.append("  </actions>");
        stringBuilder.append("</task>");

        return stringBuilder.toString();
    }

    private String buildActionsTagContent(List<Action> actions) {
        // Prefixes each action tag with two spaces and joins them with newlines. A task with no
        // actions yields an empty actions element.
        return actions.stream().map(action -> String.format("  %s", buildActionTag(action))).collect(Collectors.joining("\n"));
    }

    private String buildActionTag(Action action) {
        final StringBuilder stringBuilder = new StringBuilder();

        // Writes the action's name, its tool name and the constant name of its state, which is
        // what lets the model tell pending actions from finished ones.
        stringBuilder.append(String.format("<action name=\"%s\" tool=\"%s\" status=\"%s\">", action.getName(), action.getToolName(), action.getState().name()));

        // Actions that have not run yet have no result, so the execution_result element is added
        // only once a result exists. Its status and data are written in their string form, and
        // null data prints as "null".
        if (action.getResult() != null) {
            stringBuilder.append(String.format("  <execution_result><status>%s</status> <data>%s</data></execution_result>", action.getResult().getState(), action.getResult().getData()));
        }

        stringBuilder.append("</action>");

        return stringBuilder.toString();
    }

    /**
     * Keeps the supplied list and uses it on every provide call.
     */
    public TransitionActionPromptProvider(List<ToolDefinition> tools) {
        this.tools = tools;
    }
}
