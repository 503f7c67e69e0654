/*
 * Replaces whatever leaves a source activity with a new gateway that fans out to one or more
 * target activities, each path optionally guarded by a condition. Jackson binds the JSON payload
 * through the annotated constructor and TransitionToAdd. execute then checks the payload, looks up
 * activities through ProcessMapDataQuery, and validates every path before it touches the process.
 * Only when no path produced an error does it delete the source's outgoing transitions, add the
 * gateway, link source to gateway, and re-point each prepared transition to start at the gateway.
 * Every failure returns an unsuccessful ToolResult with messages rather than throwing.
 */
package com.valdador.pwfl.assistant.agent.transition.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.util.MessageHelper;
import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.query.ProcessMapDataQuery;
import com.valdador.pwfl.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.workflow.process.map.transition.GatewayType;
import com.valdador.pwfl.workflow.process.map.transition.Transition;
import com.valdador.pwfl.workflow.process.map.transition.condition.Condition;
import com.valdador.pwfl.workflow.process.map.validator.ConditionValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class SetGatewayAsOutgoingTransitionFromSourceActivityIdTool implements Tool {

        public static final ToolDefinition DEFINITION = new ToolDefinition(
                        AgentType.TRANSITION,
                        "set_gateway_as_outgoing_transition_from_source_activityId",
                        """
                                        Sets a gateway as the outgoing transition from a source activity. If an outgoing transition already exists for the source activity (either direct or to another gateway), it will be overwritten. The gateway defines logic for forking the process flow.
                                        - 'gatewayType': Can be 'XOR' for an exclusive choice (first condition that is true is taken and process flows to the defined targetActivityId - order of conditions is important then) or 'AND' for a parallel split (multiple paths can be taken simultaneously).
                                        - 'transitions': An array of objects, where each object defines a path from the gateway to a 'targetActivityId'.
                                        Each transition is governed by a 'condition' object.
                                        - For 'XOR' gateways, every transition MUST have a condition! (condition created using acceptButtonId or variableId or both).
                                        - For 'AND' gateways, the 'condition' for each transition is optional. A transition can be unconditional, or it can have a simple or complex nested condition just like in an 'XOR' gateway. All paths whose conditions are met (including all unconditional paths) will be activated in parallel creating instances of activities for which the conditions have been met.
                                        The 'condition' object can be a simple 'SimpleCondition' or a complex 'GroupCondition'.
                                        Each 'condition' object MUST contain 'type' property determining condition type.
                                        - 'SimpleCondition': A single logical check. It can contain:
                                            - 'acceptButtonId': The acceptButtonId of an existing button on the source activity. The condition is met if this button was used to complete the task.
                                            - 'variableId', 'operator', 'value': A comparison of a process variable (e.g., amount > 1000).
                                            - Both 'acceptButtonId' and a variable check can be combined in one atomic condition.
                                            - 'type' property MUST be set to 'simple'
                                        - 'GroupCondition': For complex logic, it contains:
                                            - 'operator': 'AND' or 'OR'.
                                            - 'conditions': An array of 'SimpleCondition' and/or other 'GroupCondition' objects, allowing for deep nesting.
                                            - 'type' property MUST be set to 'group'
                                        """,
                        "To create a gateway, write { \"sourceActivityId\": \"<id>\", \"gatewayType\": \"XOR|AND\", \"transitions\": [ { \"targetActivityId\": \"<id>\", \"condition\": { ... } } ] }. The 'condition' can be a simple check or a nested structure. Example of a complex condition: { \"type\": \"group\", \"operator\": \"OR\", \"conditions\": [ { \"type\": \"group\", \"operator\": \"AND\", \"conditions\": [ { \"type\": \"simple\", \"acceptButtonId\": \"accept\" }, { \"type\": \"simple\", \"variableId\": \"amount\", \"operator\": \">\", \"value\": 1000 } ] }, { \"type\": \"simple\", \"variableId\": \"status\", \"operator\": \"==\", \"value\": \"approved\" } ] }. For 'AND' transitions, provide `{ \"type\": \"group\", \"operator\": \"AND\", \"conditions\": [] }` for unconditional paths. Supported operators: '==', '!=', '<=', '>=', '<', '>'",
                        SetGatewayAsOutgoingTransitionFromSourceActivityIdTool.class);

        /**
         * Payload values, set once by the constructor; any of them may be null when the JSON omits
         * it, which execute checks first.
         */
        private final String sourceActivityId;
        private final GatewayType gatewayType;
        private final List<TransitionToAdd> transitions;

        /**
         * Jackson matches properties by name, and since none is marked required here, a missing
         * property arrives as null instead of failing deserialization.
         */
        @JsonCreator
        public SetGatewayAsOutgoingTransitionFromSourceActivityIdTool(
                        @JsonProperty("sourceActivityId") String sourceActivityId,
                        @JsonProperty("gatewayType") GatewayType gatewayType,
                        @JsonProperty("transitions") List<TransitionToAdd> transitions) {
                this.sourceActivityId = sourceActivityId;
                this.gatewayType = gatewayType;
                this.transitions = transitions;
        }

        @Override
        public ToolResult execute(ToolContext toolContext) {
                // The status update goes out before any check, so the user sees it even when the
                // payload is rejected right after.
                toolContext.getStatusService().sendStatusUpdate(
                                MessageHelper.getMessage("Tworzenie_polaczenia", toolContext.getLocale()));
                // A blank id, a missing gateway type, or an absent or empty transitions list ends
                // the call with the process unchanged.
                if (sourceActivityId == null || sourceActivityId.isBlank() || gatewayType == null
                                || transitions == null || transitions.isEmpty()) {
                        return new ToolResult(false,
                                        "Error: Invalid payload. Expecting \"sourceActivityId\", \"gatewayType\", and a non-empty \"transitions\" array.");
                }

                com.valdador.pwfl.workflow.process.map.Process process = toolContext.getProcess();
                // One query object serves the source lookup and every target lookup in the loop
                // below.
                ProcessMapDataQuery processMapDataQuery = new ProcessMapDataQuery(process);

                // 1. Validate source activity
                Optional<Activity> sourceActivityOpt = processMapDataQuery.getActivity(sourceActivityId);
                if (sourceActivityOpt.isEmpty()) {
                        return new ToolResult(false,
                                        "Error: Source activity with activityId: '" + sourceActivityId
                                                        + "' doesn't exist!.");
                }
                Activity sourceActivity = sourceActivityOpt.get();
                // Messages from all paths are collected, so one reply reports every bad path
                // instead of only the first.
                List<String> errors = new ArrayList<>();

                // 2. Validate all transitions and conditions first
                List<Transition> validatedTransitions = new ArrayList<>();
                // Each path is checked on its own; a failing path records a message and moves on
                // with continue, so validatedTransitions holds only the paths that passed, in
                // payload order. That order is kept when they are appended later, which the tool
                // description says matters for XOR, where conditions are tried in order.
                for (TransitionToAdd transition : transitions) {
                        String targetActivityId = transition.getTargetActivityId();
                        Optional<Activity> targetActivityOpt = processMapDataQuery.getActivity(targetActivityId);
                        if (targetActivityOpt.isEmpty()) {
                                errors.add("Target activity with activityId: '" + targetActivityId + "' not found.");
                                continue;
                        }

                        Condition condition = transition.getCondition();

                        // XOR needs a condition on every path, while AND accepts null and creates
                        // an unconditional path. Example: paths to A (no condition) and B (with
                        // condition) both pass as AND, but the same payload as XOR fails for A.
                        if (gatewayType == GatewayType.XOR && condition == null) {
                                errors.add("For XOR gateway, a condition is required for transition to '"
                                                + targetActivityId
                                                + "'. The transition should be linked to at least a dedicated button if there is no need to define conditions on process variables.");
                                continue;
                        }

                        if (condition != null) {
                                try {
                                        // The validator reports problems by throwing, and its
                                        // message becomes the error text. It is given the source
                                        // activity because, per the tool description, an
                                        // acceptButtonId must name a button on that activity.
                                        ConditionValidator.validateCondition(condition, process,
                                                        sourceActivity);
                                } catch (Exception e) {
                                        errors.add(e.getMessage());
                                        continue;
                                }
                        }

                        // Each path gets its own random id. The source id is left empty here and
                        // set to the gateway id later, because the gateway is created only after
                        // every path has passed.
                        Transition newTransition = new Transition(UUID.randomUUID().toString(), "",
                                        targetActivityId,
                                        condition);
                        validatedTransitions.add(newTransition);

                }

                // Any error returns before mutation, leaving the process exactly as it was; paths
                // that did pass are discarded as well.
                if (!errors.isEmpty()) {
                        return new ToolResult(false, "Errors found:\n" + String.join("\n", errors));
                }

                // 3. Apply changes to the process model
                // Remove existing transitions from the source activity
                process.getTransitions().removeIf(transition -> transition.getSourceId().equals(sourceActivityId));

                // Create the new gateway
                Gateway gateway = new Gateway(UUID.randomUUID().toString(), gatewayType);
                // A random UUID keeps the new gateway distinct from any existing one, including a
                // gateway the source pointed to before this call.
                process.getGateways().add(gateway);

                // Create and add the transition from the source activity to the gateway
                Transition gatewayTransition = new Transition(UUID.randomUUID().toString(), sourceActivityId,
                                gateway.getId());
                // This link is built without a condition; branching is expressed only on the
                // gateway's outgoing paths.
                process.getTransitions().add(gatewayTransition);

                // Now create the outgoing transitions from the gateway
                for (Transition transition : validatedTransitions) {
                        // Pointing each prepared transition at the gateway and appending them in
                        // payload order completes the chain from source through gateway to
                        // targets.
                        transition.setSourceId(gateway.getId());
                        process.getTransitions().add(transition);
                }

                // The message names the source by its activity name, not its id.
                return new ToolResult(true, "Successfully set " + gatewayType
                                + " gateway as the outcoming transition from '"
                                + sourceActivity.getName() + "'.");
        }

        /**
         * The getters return the payload as bound, including null values and the same list the
         * constructor received.
         */
        public String getSourceActivityId() {
                return sourceActivityId;
        }

        public GatewayType getGatewayType() {
                return gatewayType;
        }

        public List<TransitionToAdd> getTransitions() {
                return transitions;
        }

        /**
         * One requested path out of the gateway. The target id is marked required, while condition
         * may be left out and stays null, which execute accepts only for AND gateways. The
         * no-argument constructor and the setters let Jackson fill it property by property.
         */
        public static class TransitionToAdd {
                @JsonProperty(required = true)
                private String targetActivityId;
                @JsonProperty
                private Condition condition;

                public String getTargetActivityId() {
                        return targetActivityId;
                }

                public Condition getCondition() {
                        return condition;
                }

                @JsonProperty(required = true)
                public void setTargetActivityId(String targetActivityId) {
                        this.targetActivityId = targetActivityId;
                }

                @JsonProperty
                public void setCondition(Condition condition) {
                        this.condition = condition;
                }

                public TransitionToAdd(String targetActivityId, Condition condition) {
                        this.targetActivityId = targetActivityId;
                        this.condition = condition;
                }

                public TransitionToAdd() {
                }
        }
}
