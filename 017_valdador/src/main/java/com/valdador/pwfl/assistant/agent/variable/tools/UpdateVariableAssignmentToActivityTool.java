package com.valdador.pwfl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.util.MessageHelper;
import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.VariableRef;
import com.valdador.pwfl.workflow.process.map.VariableRefType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Tool for updating variable assignments on specific activities in a process.
 * This tool modifies the visibility type of variables that are already assigned to activities.
 * The results include both successful updates and errors encountered during processing.
 */
public class UpdateVariableAssignmentToActivityTool implements Tool {
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "update_variable_assignment_to_activity",
            "Updates one or more variable assignments on a specific activity. Returns the updated assignments in the following format: { \"results\": [ { \"activityId\": \"<id>\", \"variableId\": \"<id>\", \"visibilityType\": \"<type>\", \"status\": \"success|failed\", \"message\": \"<message>\" } ] }",
            "To update variable assignments on an activity, write { \"activityId\": \"<id>\", \"variables\": [ { \"variableId\": \"<id>\", \"visibilityType\": \"<type>\" } ] }. Allowed visibility types are 'UPDATE', 'VIEW', 'HIDDEN'. \n" +
                    "Visibility types description:\n" +
                    "- UPDATE: makes variable editable and visible\n" +
                    "- VIEW: makes variable not editable and visible\n" +
                    "- HIDDEN: makes variable editable and not visible",
            UpdateVariableAssignmentToActivityTool.class
    );

    private final String activityId;
    private final List<VariableRefToUpdate> variables;

    /**
     * Creates a new UpdateVariableAssignmentToActivityTool instance.
     *
     * @param activityId the unique identifier of the target activity
     * @param variables list of variables with their updated visibility types
     */
    @JsonCreator
    public UpdateVariableAssignmentToActivityTool(
            @JsonProperty("activityId") String activityId,
            @JsonProperty("variables") List<VariableRefToUpdate> variables
    ) {
        this.activityId = activityId;
        this.variables = variables;
    }

    /**
     * Executes the tool, updating variable assignments on the specified activity.
     * <p>
     * The execution process:
     * 1. Validates input parameters (activityId and variables are required)
     * 2. Retrieves the target activity from the process
     * 3. Attempts to find and update each specified variable's visibility type
     * 4. Collects results for all variables regardless of success/failure
     * <p>
     * A success status is returned if at least one requested variable was successfully updated.
     * The response details include both successful and failed operations.
     *
     * @param toolContext the tool context containing access to the process and other utilities
     * @return a ToolResult containing the outcome of each variable update operation
     */
    @Override
    public ToolResult execute(ToolContext toolContext) {
        toolContext.getStatusService().sendStatusUpdate(
                MessageHelper.getMessage(
                        "Dodawanie_zmiennych_do_zadan",
                        toolContext.getLocale()
                )
        );

        // Both fields are validated before the process is read, so a bad payload changes nothing.
        if (activityId == null || activityId.isBlank() || variables == null || variables.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with \"activityId\" and a non-empty \"variables\" array.");
        }

        Process process = toolContext.getProcess();
        // Only the first activity whose id matches exactly is used.
        Optional<Activity> activityOpt = process.getActivities().stream()
                .filter(act -> act.getId().equals(activityId))
                .findFirst();

        if (activityOpt.isEmpty()) {
            return new ToolResult(false, "Error: Activity with activityId: '" + activityId + "' doesn't exist!.");
        }

        Activity activity = activityOpt.get();

        List<UpdateResult> results = new ArrayList<>();
        // Entries are independent, and a failure does not stop the rest. A variable listed twice
        // is updated twice, and the last visibility type wins.
        for (VariableRefToUpdate variableRefToUpdate : variables) {
            String variableId = variableRefToUpdate.getVariableId();
            var visibilityType = variableRefToUpdate.getVariableRefType();
            if (visibilityType == null) {
                results.add(new UpdateResult(activityId, variableId, null, "failed", "Error: Missing visibilityType for variable with variableId: '" + variableId + "'."));
                continue;
            }
            // Only the first reference with this id is changed. Further references with the same
            // id keep their old type.
            Optional<VariableRef> variableRefOptional = activity.getVariableRefs().stream().filter(variableRef1 -> variableRef1.getId().equals(variableId)).findFirst();

            if (variableRefOptional.isEmpty()) {
                // A failed entry still records the requested visibility type's name.
                results.add(new UpdateResult(activityId, variableId, visibilityType.name(), "failed", "Error: Variable with variableId: '" + variableId + "' is not assigned to activity with activityId: '" + activityId + "'."));
                continue;
            } else {
                VariableRef variableRef = variableRefOptional.get();
                // The existing VariableRef is changed in place. No reference is created, so a
                // variable not already assigned is never added here.
                variableRef.setType(visibilityType);
                results.add(new UpdateResult(activityId, variableId, visibilityType.name(), "success", "Successfully updated assignment of variable with variableId: '" + variableId + "' on activity with activityId: '" + activityId + "' to visibilityType: '" + visibilityType + "'."));
            }
        }

        // Each result's visibilityType is not printed as its own field; on success it appears only
        // inside the message text.
        String formattedData = results.stream()
                .map(r -> "activityId: " + r.activityId() + ", variableId: " + r.variableId() + ", status: " + r.status() + ", message: " + r.message())
                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

        // True if any assignment was updated, even when others failed. It is false only when every
        // entry failed.
        boolean isSuccess = results.stream().anyMatch(r -> "success".equals(r.status()));

        return new ToolResult(isSuccess, "Update results:\n" + formattedData);
    }

    public String getActivityId() {
        return activityId;
    }

    public List<VariableRefToUpdate> getVariables() {
        return variables;
    }

    /**
     * Class representing a variable reference to be updated, containing variable ID and new visibility type.
     */
    public static class VariableRefToUpdate {
        /**
         * The JSON keys are "variableId" and "variableRefType", taken from the field and setter
         * names. "visibilityType" is also accepted for the type.
         */
        @JsonProperty(required = true)
        private String variableId;

        @JsonProperty(required = true)
        private VariableRefType variableRefType;

        public String getVariableId() {
            return variableId;
        }

        public VariableRefType getVariableRefType() {
            return variableRefType;
        }

        @JsonProperty(required = true)
        public void setVariableId(String variableId) {
            this.variableId = variableId;
        }

        @JsonProperty(required = true)
        @JsonAlias("visibilityType")
        public void setVariableRefType(VariableRefType variableRefType) {
            this.variableRefType = variableRefType;
        }

        public VariableRefToUpdate(String variableId, VariableRefType variableRefType) {
            this.variableId = variableId;
            this.variableRefType = variableRefType;
        }

        /**
         * Jackson uses this constructor together with the setters.
         */
        public VariableRefToUpdate() {
        }
    }

    /**
     * Record to encapsulate the result of an update operation.
     * Contains details about success or failure of updating a variable assignment.
     */
    private record UpdateResult(String activityId, String variableId, String visibilityType, String status, String message) { }
}
