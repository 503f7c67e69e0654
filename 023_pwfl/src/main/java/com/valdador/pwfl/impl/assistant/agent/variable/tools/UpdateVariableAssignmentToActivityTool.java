/*
 * Changes the visibility type of variable references that are already attached to activities. Each
 * request entry names an activity and lists variable ids with new types. Each variable is handled
 * on its own: the new type is written to the matching reference at once and the variable is
 * reported as success or failed, so one call can partly succeed. Entries with a blank activity id
 * or no variables are skipped without a result, and if that leaves no results at all, the call is
 * rejected as an invalid payload.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.VariableRef;
import com.valdador.pwfl.api.workflow.process.map.VariableRefType;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.MessageHelper;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class UpdateVariableAssignmentToActivityTool implements Tool {

    /**
     * Registers the tool for the variable agent as update_variables_assignments_to_activities,
     * with a JSON schema that limits visibilityType to UPDATE, VIEW or HIDDEN.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "update_variables_assignments_to_activities",
            "Updates the visibility type of one or more existing variable assignments on one or more activities. Returns the updated assignments.",
            "To update variable assignments, write { \"assignments\": [{ \"activityId\": \"<id>\", \"variables\": [ { \"variableId\": \"<id>\", \"visibilityType\": \"<type>\" } ] }] }. Visibility types: UPDATE (editable and visible), VIEW (read-only and visible), HIDDEN (editable and not visible).",
            UpdateVariableAssignmentToActivityTool.class,
            "{\n  \"type\": \"object\",\n  \"properties\": {\n    \"assignments\": {\n      \"type\": \"array\",\n      \"items\": {\n        \"type\": \"object\",\n        \"properties\": {\n          \"activityId\": {\n            \"type\": \"string\",\n            \"description\": \"The activityId of the activity whose variable assignments should be updated.\"\n          },\n          \"variables\": {\n            \"type\": \"array\",\n            \"items\": {\n              \"type\": \"object\",\n              \"properties\": {\n                \"variableId\": {\n                  \"type\": \"string\",\n                  \"description\": \"The variableId of the variable to update the visibility type of.\"\n                },\n                \"visibilityType\": {\n                  \"type\": \"string\",\n                  \"enum\": [\n                    \"UPDATE\",\n                    \"VIEW\",\n                    \"HIDDEN\"\n                  ],\n                  \"description\": \"The visibility type of the variable on the activity form. Visibility types: UPDATE (editable and visible), VIEW (read-only and visible), HIDDEN (editable and not visible).\"\n                }\n              },\n              \"required\": [\n                \"variableId\",\n                \"visibilityType\"\n              ],\n              \"additionalProperties\": false\n            }\n          }\n        },\n        \"required\": [\n          \"activityId\",\n          \"variables\"\n        ],\n        \"additionalProperties\": false\n      }\n    }\n  },\n  \"required\": [\n    \"assignments\"\n  ],\n  \"additionalProperties\": false\n}\n"
    );

    /**
     * Entries in request order, bound from the "assignments" property; null when that property is
     * absent.
     */
    private final List<AssignmentToUpdate> assignments;

    @JsonCreator
    public UpdateVariableAssignmentToActivityTool(@JsonProperty("assignments") List<AssignmentToUpdate> assignments) {
        this.assignments = assignments;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // The status message goes out before validation, so it is sent even for a payload that is
        // then rejected.
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Dodawanie_zmiennych_do_zadan", toolContext.getLocale()));
        if (assignments == null || assignments.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"assignments\" array.");
        }

        var process = toolContext.getProcess();
        List<UpdateResult> results = new ArrayList<>();

        for (AssignmentToUpdate assignment : assignments) {
            String activityId = assignment.getActivityId();
            List<VariableRefToUpdate> variables = assignment.getVariables();

            // A skipped entry adds no result, so it does not fail the call by itself. A request
            // made only of such entries ends in the empty-results error below.
            if (activityId == null || activityId.isBlank() || variables == null || variables.isEmpty()) {
                continue;
            }

            // Only the first activity with a matching id is used.
            Optional<Activity> activityOpt = process.getActivities().stream()
                    .filter(act -> act.getId().equals(activityId))
                    .findFirst();

            // An unknown activity fails every variable of the entry with one result each, keeping
            // the type name when one was given.
            if (activityOpt.isEmpty()) {
                for (VariableRefToUpdate variableRefToUpdate : variables) {
                    results.add(new UpdateResult(activityId, variableRefToUpdate.getVariableId(), variableRefToUpdate.getVisibilityType() != null ? variableRefToUpdate.getVisibilityType().name() : null, "failed", "Error: Activity with activityId: '" + activityId + "' doesn't exist!."));
                }
                continue;
            }

            Activity activity = activityOpt.get();

            for (VariableRefToUpdate variableRefToUpdate : variables) {
                String variableId = variableRefToUpdate.getVariableId();
                VariableRefType visibilityType = variableRefToUpdate.getVisibilityType();

                // A null variableId matches no reference, because equals returns false for null,
                // so it fails as not assigned. If the same variable appears twice, both updates
                // are applied in order and the later type wins.
                Optional<VariableRef> variableRefOptional = activity.getVariableRefs().stream()
                        .filter(variableRef -> variableRef.getId().equals(variableId))
                        .findFirst();

                // The missing-assignment check runs before the type check, so an entry that lacks
                // both is reported as not assigned.
                if (variableRefOptional.isEmpty()) {
                    results.add(new UpdateResult(activityId, variableId, visibilityType != null ? visibilityType.name() : null, "failed", "Error: Variable with variableId: '" + variableId + "' is not assigned to activity with activityId: '" + activityId + "'."));
                    continue;
                }
                if (visibilityType == null) {
                    results.add(new UpdateResult(activityId, variableId, null, "failed", "Error: Missing visibilityType for variable with variableId: '" + variableId + "' on activity with activityId: '" + activityId + "'."));
                    continue;
                }
                var variableRef = variableRefOptional.get();
                // The change is made on the process straight away and is not undone if a later
                // variable or entry fails.
                variableRef.setType(visibilityType);
                results.add(new UpdateResult(activityId, variableId, visibilityType.name(), "success", "Successfully updated assignment of variable with variableId: '" + variableId + "' on activity with activityId: '" + activityId + "' to visibilityType: '" + visibilityType + "'."));
            }
        }

        // Reached only when every entry was skipped at the blank-id or empty-variables check,
        // since every processed variable adds a result.
        if (results.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"assignments\" array.");
        }
        // Each result becomes a line such as "activityId: A1, variableId: v2, status: failed,
        // message: ...". The empty seed is replaced by the first item, so the lines are joined
        // with newlines and there is no leading newline.
        String formattedData = results.stream()
                .map(r -> String.format("activityId: %s, variableId: %s, status: %s, message: %s", r.activityId(), r.variableId(), r.status(), r.message()))
                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

        // True if any variable succeeded, even when others failed; the message lists every outcome
        // either way.
        boolean isSuccess = results.stream().anyMatch(r -> "success".equals(r.status()));
        return new ToolResult(isSuccess, "Update results:\n" + formattedData);
    }

    public List<AssignmentToUpdate> getAssignments() {
        return assignments;
    }

    /**
     * One request entry; execute skips it without a result when activityId is null or blank or
     * variables is null or empty.
     */
    public static class AssignmentToUpdate {
        @JsonProperty(required = true)
        private String activityId;

        @JsonProperty(required = true)
        private List<VariableRefToUpdate> variables;

        public String getActivityId() {
            return activityId;
        }

        public List<VariableRefToUpdate> getVariables() {
            return variables;
        }

        @JsonProperty(required = true)
        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        @JsonProperty(required = true)
        public void setVariables(List<VariableRefToUpdate> variables) {
            this.variables = variables;
        }

        @ConstructorProperties({"activityId", "variables"})
        public AssignmentToUpdate(String activityId, List<VariableRefToUpdate> variables) {
            this.activityId = activityId;
            this.variables = variables;
        }

        public AssignmentToUpdate() {
        }
    }

    /**
     * One variable change; visibilityType is bound as a VariableRefType, and a null value fails
     * that variable in execute.
     */
    public static class VariableRefToUpdate {
        @JsonProperty(required = true)
        private String variableId;

        @JsonProperty(required = true)
        private VariableRefType visibilityType;

        public String getVariableId() {
            return variableId;
        }

        public VariableRefType getVisibilityType() {
            return visibilityType;
        }

        @JsonProperty(required = true)
        public void setVariableId(String variableId) {
            this.variableId = variableId;
        }

        @JsonProperty(required = true)
        public void setVisibilityType(VariableRefType visibilityType) {
            this.visibilityType = visibilityType;
        }

        @ConstructorProperties({"variableId", "visibilityType"})
        public VariableRefToUpdate(String variableId, VariableRefType visibilityType) {
            this.variableId = variableId;
            this.visibilityType = visibilityType;
        }

        public VariableRefToUpdate() {
        }
    }

    /**
     * Per-variable outcome; status is the string success or failed, and visibilityType holds the
     * enum name or null.
     */
    private record UpdateResult(String activityId, String variableId, String visibilityType, String status, String message) {
    }
}
