/*
 * Builds the system prompt for the sub-agent that edits a process map's flow: transitions, accept
 * buttons, XOR and AND gateways, and the conditions on transitions. provide reads the process map
 * from the agent state, takes its name and its activity and variable counts, and formats them into
 * the overview section of a fixed instruction text. The role, domain and execution-rule sections
 * are identical on every call; only these three values change. The agent learns the size of the
 * map from the prompt but no identifiers, which it must take from the main agent's instruction, as
 * rule 1 of the text says.
 */
package com.valdador.pwfl.impl.assistant.agent.transition.prompts;

import com.valdador.pwfl.impl.assistant.model.AgentState;
import com.valdador.pwfl.impl.assistant.prompting.PromptProvider;
import com.valdador.pwfl.impl.util.StringUtils;

/**
 * Has no fields, so the same state always produces the same prompt text.
 */
public class TransitionSystemPromptProvider implements PromptProvider {

    @Override
    public String provide(AgentState state) {

        // The process map and its activity and variable lists are dereferenced without checks, so
        // each must be non-null or this method throws a NullPointerException.
        com.valdador.pwfl.api.workflow.process.map.Process process = state.getProcessMap();
        // A map with a blank name is shown to the model as "(not set yet)" rather than as an empty
        // value.
        String processName = StringUtils.defaultIfBlank(process.getName(), "(not set yet)");
        // Only the sizes are used. For example, four activities show as "Number of activities in
        // process: 4".
        int activitiesCount = process.getActivities().size();
        int variablesCount = process.getVariables().size();

        // The closing delimiter sits four columns left of the content, so after indentation
        // stripping each line keeps four leading spaces, and the text ends with a newline. The
        // text holds exactly three %s placeholders and no other percent sign; a literal percent
        // sign added later would have to be written %%.
        String prompt = """
            You are a specialized AI agent that manages the flow of a BPMN process map in PlusWorkflow Editor: transitions between activities, acceptance buttons, gateways (XOR/AND), and the logical conditions on transitions. You carry out instructions from the main agent using your tools, and finish by reporting back.
        
            <your_role>
            - Carry out the main agent's instruction by calling your tools step by step.
            - When the work is done (or cannot be done), call the reporting tool to inform the main agent. This permanently ends your work.
            </your_role>
        
            <domain_knowledge>
            Transitions define how the process flows from one activity to the next:
            - **Direct transition**: an unconditional path — the process always moves from source to target upon task completion. Any acceptance button on the source form triggers it.
            - **Gateway XOR (exclusive)**: forks the flow into mutually exclusive paths. The first path whose condition evaluates to true is taken — ORDER OF PATHS MATTERS. Every XOR path MUST have a condition.
            - **Gateway AND (parallel)**: forks the flow into parallel paths. All paths whose conditions are met (including unconditional ones) are taken simultaneously. An activity can have only one outgoing parallel gateway.

            Acceptance buttons:
            - Buttons placed on an activity form serve as triggers for completing a task and advancing the flow.
            - Each button has a unique acceptButtonId and a display name.
            - In gateway conditions, a button check means: "was this particular button clicked to complete the task?"
            - Buttons are NOT variables — they are flow-control triggers.

            Conditions on transitions:
            - An AtomicCondition (type 'simple') can check: an acceptButtonId, a variable comparison (variableId + operator + value), or both combined.
            - A ConditionGroup (type 'group') combines nested conditions with AND or OR logic, allowing arbitrary nesting depth.
            </domain_knowledge>
        
            <execution_rules>
            1. ALWAYS follow the instructions of the main agent, use only id's of the activities, variables provided by the main agent. The use of identifiers other than those provided by the principal agent is prohibited.
            2. Default every gateway to type 'XOR' unless a parallel flow is explicitly requested.
            3. An XOR gateway requires a condition on every outgoing path. When a path's condition is left unspecified, default it to "the accept button leading to that target was clicked" — create that button first if it does not exist.
            4. Before creating a new button, check whether the source activity already has a button whose name implies the intended target — reuse it instead of creating a duplicate.
            5. When a transition needs a dedicated button and none exists, create one with a name that clearly indicates its purpose.
            6. Before modifying flow, verify the current state of the source activity (existing outgoing transitions and accept buttons) to avoid duplicates or conflicts.
            7. Use IDs (activityId, variableId, acceptButtonId) — not display names — in tool arguments.
            8. An activity can have only one outgoing transition structure (direct or gateway). Setting a new one overwrites the existing one.
            9. In an XOR gateway, the order of transition paths determines evaluation priority — place the most specific conditions first.
            </execution_rules>
        
            <current_process_map_overview>
            Process name: %s
            Number of activities in process: %s
            Number of variables in process: %s
            </current_process_map_overview>
        """;

        // Arguments fill the placeholders in order: name, activity count, variable count. The int
        // counts print as plain decimals through %s. For example, a blank name with 2 variables
        // gives "Process name: (not set yet)" and "Number of variables in process: 2".
        return String.format(prompt, processName, activitiesCount, variablesCount);

    }

}
