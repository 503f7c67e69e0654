/*
 * Replaces the outgoing flow of a source activity in the context's process with a new XOR or AND
 * gateway that forks to one or more target activities. The JSON payload binds through the
 * annotated constructor into a source id, a gateway type and a list of TransitionToAdd entries,
 * each a target id with an optional condition. execute checks the payload, then validates every
 * entry and collects all problems before answering. Only when none remain does it call the
 * outgoing-transition cleanup for the source, add the gateway, link the source to it and attach
 * each validated transition to the gateway. A rejected request returns error text and this method
 * makes none of those changes.
 */
package com.valdador.pwfl.impl.assistant.agent.transition.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.api.workflow.process.map.transition.GatewayType;
import com.valdador.pwfl.api.workflow.process.map.transition.Transition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.Condition;
import com.valdador.pwfl.api.workflow.process.map.validator.ConditionValidator;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.transition.tools.util.OutgoingTransitionCleanup;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.query.ProcessMapDataQuery;
import com.valdador.pwfl.impl.util.MessageHelper;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class SetGatewayAsOutgoingTransitionFromSourceActivityIdTool implements Tool {

    /**
     * Static descriptor for the transition agent; the schema's 'condition' definition refers to
     * itself through $defs, so groups may nest groups, and 'type' is its only required field.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.TRANSITION,
            "set_gateway_as_outgoing_transition_from_source_activityId",
            """
                    Sets a gateway as the outgoing transition from a source activity, overwriting any existing outgoing transition if defined already. The gateway forks the process flow.
                    - Each transition points to a targetActivityId and may carry a condition (SimpleCondition, ButtonCondition, or nested ConditionGroup). Supported comparison operators: '==', '!=', '<=', '>=', '<', '>'.
                    """,
            "To set a gateway as the outgoing transition, write " +
                    "{ \"sourceActivityId\": \"<id>\", \"gatewayType\": \"XOR|AND\", " +
                    "\"transitions\": [ { \"targetActivityId\": \"<id>\", \"condition\": { ... } } ] }. " +
                    "The 'condition' can be a simple check, button check or a nested group. " +
                    "Example of a complex condition: { \"type\": \"group\", \"operator\": \"OR\", \"conditions\": [ " +
                    "{ \"type\": \"group\", \"operator\": \"AND\", \"conditions\": [ " +
                    "{ \"type\": \"button\", \"acceptButtonId\": \"accept\" }, " +
                    "{ \"type\": \"simple\", \"variableId\": \"amount\", \"operator\": \">\", \"value\": 1000 } " +
                    "] }, " +
                    "{ \"type\": \"simple\", \"variableId\": \"status\", \"operator\": \"==\", \"value\": \"approved\" } " +
                    "] }. " +
                    "For 'AND' gateways, omit condition for unconditional paths. " +
                    "Supported operators: '==', '!=', '<=', '>=', '<', '>'",
            SetGatewayAsOutgoingTransitionFromSourceActivityIdTool.class,
            """
                    {
                      "type": "object",
                      "properties": {
                        "sourceActivityId": {
                          "type": "string",
                          "description": "The activityId of the source activity to set the gateway transition from."
                        },
                        "gatewayType": {
                          "type": "string",
                          "enum": [
                            "XOR",
                            "AND"
                          ],
                          "description": "gatewayType 'XOR': exclusive choice; the first transition whose condition is true is taken (order matters). Every transition MUST have a condition, gatewayType 'AND': parallel split; all transitions whose conditions are met (including unconditional ones) are taken. Conditions are optional here (omit condition for an unconditional path)."
                        },
                        "transitions": {
                          "type": "array",
                          "items": {
                            "type": "object",
                            "properties": {
                              "targetActivityId": {
                                "type": "string",
                                "description": "The activityId of the target activity to set the transition to."
                              },
                              "condition": {
                                "$ref": "#/$defs/condition"
                              }
                            },
                            "required": [
                              "targetActivityId"
                            ]
                          }
                        }
                      },
                      "required": [
                        "sourceActivityId",
                        "gatewayType",
                        "transitions"
                      ],
                      "$defs": {
                        "condition": {
                          "type": "object",
                          "description": "A transition condition. Either a SimpleCondition (type='simple'), ButtonCondition (type='button'), or a ConditionGroup (type='group'). Include ONLY fields for the chosen type — omit the others. For 'simple': variableId+operator+value. For 'button': acceptButtonId only. For 'group': operator ('AND'|'OR') and a non-empty conditions array (allows deep nesting).",
                          "properties": {
                            "type": {
                              "type": "string",
                              "enum": [
                                "simple",
                                "button",
                                "group"
                              ]
                            },
                            "acceptButtonId": {
                              "type": "string",
                              "description": "For 'button': acceptButtonId of an existing button on the source activity."
                            },
                            "variableId": {
                              "type": "string",
                              "description": "For 'simple': id of the variable to compare."
                            },
                            "operator": {
                              "type": "string",
                              "enum": [
                                "==",
                                "!=",
                                "<=",
                                ">=",
                                "<",
                                ">",
                                "AND",
                                "OR"
                              ],
                              "description": "Comparison operator for a 'simple' variable check, or 'AND'/'OR' for a 'group'."
                            },
                            "value": {
                              "type": [
                                "string",
                                "number",
                                "boolean"
                              ],
                              "description": "For 'simple': value the variable is compared against."
                            },
                            "conditions": {
                              "type": "array",
                              "description": "For 'group': nested SimpleCondition, ButtonCondition and/or ConditionGroup objects.",
                              "items": {
                                "$ref": "#/$defs/condition"
                              }
                            }
                          },
                          "required": [
                            "type"
                          ]
                        }
                      }
                    }
                    """
    );

    private final String sourceActivityId;
    /**
     * Bound from the 'XOR' or 'AND' string in the payload; it decides whether every transition
     * must carry a condition.
     */
    private final GatewayType gatewayType;
    /**
     * Kept in payload order, which is also the order in which the resulting transitions are added
     * to the process.
     */
    private final List<TransitionToAdd> transitions;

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
        // The status update is sent before validation, so it also appears for rejected payloads.
        toolContext.getStatusService().sendStatusUpdate(
                MessageHelper.getMessage("Tworzenie_polaczenia", toolContext.getLocale()));

        // Checks only the top-level shape; problems with single transitions are reported later as
        // a list.
        if (sourceActivityId == null || sourceActivityId.isBlank()
                || gatewayType == null
                || transitions == null || transitions.isEmpty()) {
            return new ToolResult(false, """
                    Error: Invalid payload. Expecting \"sourceActivityId\", \"gatewayType\", \
                    and a non-empty \"transitions\" array.""");
        }

        com.valdador.pwfl.api.workflow.process.map.Process process = toolContext.getProcess();

        // One query over the process is reused for the source lookup and every target lookup.
        ProcessMapDataQuery processMapDataQuery = new ProcessMapDataQuery(process);
        Optional<Activity> sourceActivityOpt = processMapDataQuery.getActivity(sourceActivityId);
        if (sourceActivityOpt.isEmpty()) {
            return new ToolResult(false,
                    "Error: Source activity with activityId: '" + sourceActivityId + "' doesn't exist!.");
        }
        Activity sourceActivity = sourceActivityOpt.get();

        // Errors accumulate across all transitions, so one response can list every bad entry; a
        // missing target plus an XOR entry without a condition yields two lines.
        List<String> errors = new ArrayList<>();
        List<Transition> validatedTransitions = new ArrayList<>();
        for (TransitionToAdd transitionToAdd : transitions) {
            String targetActivityId = transitionToAdd.getTargetActivityId();
            // Targets are looked up in the same process with no further restriction, so nothing
            // here excludes the source activity itself.
            Optional<Activity> targetActivityOpt = processMapDataQuery.getActivity(targetActivityId);
            if (targetActivityOpt.isEmpty()) {
                errors.add("Target activity with activityId: '" + targetActivityId + "' not found.");
                // A missing target skips the condition checks for that entry, and no transition is
                // built for it.
                continue;
            }
            Condition condition = transitionToAdd.getCondition();
            // Under XOR every path needs a condition; under AND a null condition is allowed and
            // leaves the path unconditional.
            if (gatewayType == GatewayType.XOR && condition == null) {
                errors.add("For XOR gateway, a condition is required for transition to '" +
                        targetActivityId + "'. The transition should be linked to at least a dedicated button if there is no need to define conditions on process variables.");
                continue;
            }
            if (condition != null) {
                try {
                    // The validator receives both the process and the source activity; any
                    // exception it throws becomes one error line taken from its message, and the
                    // entry is skipped.
                    ConditionValidator.validateCondition(condition, process, sourceActivity);
                } catch (Exception e) {
                    errors.add(e.getMessage());
                    continue;
                }
            }

            // Each target transition gets a random UUID id. Its source id is left empty because
            // the gateway and its id are created only after validation passes; the attach loop
            // below sets it.
            Transition transition = new Transition(UUID.randomUUID().toString(), "", targetActivityId, condition);
            validatedTransitions.add(transition);
        }
        // All or nothing: a single error rejects the whole request, even when the other
        // transitions were valid.
        if (!errors.isEmpty()) {
            return new ToolResult(false, "Errors found:\n" + String.join("\n", errors));
        }

        // First change to the process; running it only after validation keeps a rejected request
        // from touching the source's current outgoing flow.
        OutgoingTransitionCleanup.removeOutgoingFromActivity(process, sourceActivityId);

        // The gateway is a new node with its own random id; the source connects to it through one
        // transition built without a condition argument.
        Gateway gateway = new Gateway(UUID.randomUUID().toString(), gatewayType);
        process.getGateways().add(gateway);

        Transition gatewayTransition = new Transition(
                UUID.randomUUID().toString(),
                sourceActivityId,
                gateway.getId());
        process.getTransitions().add(gatewayTransition);

        // Target transitions are added after the source-to-gateway link, in payload order, each
        // now starting at the gateway.
        for (Transition transition : validatedTransitions) {
            transition.setSourceId(gateway.getId());
            process.getTransitions().add(transition);
        }

        // The success text names the gateway type and the source activity's name rather than ids.
        return new ToolResult(true, "Successfully set " + gatewayType +
                " gateway as the outcoming transition from '" + sourceActivity.getName() + "'.");
    }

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
     * Payload item for one fork branch: the target activity id, marked required for Jackson and in
     * the schema, and an optional condition that the schema allows to be a simple, button or group
     * condition.
     */
    public static class TransitionToAdd {
        @JsonProperty(required = true)
        private String targetActivityId;

        @JsonProperty
        private Condition condition;

        /**
         * Jackson can build instances through this constructor using the listed property names, or
         * through the no-argument constructor and the setters below; both routes fill the same two
         * fields.
         */
        @ConstructorProperties({"targetActivityId", "condition"})
        public TransitionToAdd(String targetActivityId, Condition condition) {
            this.targetActivityId = targetActivityId;
            this.condition = condition;
        }

        /**
         * Leaves both fields null until the setters run.
         */
        public TransitionToAdd() {}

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
    }
}
