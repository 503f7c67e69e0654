package com.valdador.pwfl.assistant.agent.variable.tools;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Tool for removing variable assignments from a specific activity in a process.
 * This tool supports deletion of variable assignments by their IDs from an activity's variableRefs list.
 * The results include both successful deletions and errors encountered during processing.
 */
public class DeleteVariableAssignmentToActivityTool implements Tool {
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "delete_variable_assignment_to_activity",
            "Deletes one or more variable assignments from a specific activity. Returns the results of the deletion in the following format: { \"results\": [ { \"activityId\": \"<id>\", \"variableId\": \"<id>\", \"status\": \"success|failed\", \"message\": \"<message>\" } ] }",
            "To delete variable assignments from an activity, write { \"activityId\": \"<id>\", \"variableIds\": [\"<id1>\", \"<id2>\"] }.",
            DeleteVariableAssignmentToActivityTool.class
    );

    private final String activityId;
    private final List<String> variableIds;

    /**
     * Creates a new DeleteVariableAssignmentToActivityTool instance.
     *
     * @param activityId the unique identifier of the target activity
     * @param variableIds list of variable IDs to be removed from the activity's variableRefs list
     */
    @JsonCreator
    public DeleteVariableAssignmentToActivityTool(
            @JsonProperty("activityId") String activityId,
            @JsonProperty("variableIds") List<String> variableIds
    ) {
        this.activityId = activityId;
        this.variableIds = variableIds;
    }

    /**
     * Executes the tool, removing variable assignments from the specified activity.
     * <p>
     * The execution process:
     * 1. Validates input parameters (activityId and variableIds are required)
     * 2. Retrieves the target activity from the process
     * 3. Attempts to find and remove each specified variable assignment from the activity's variableRefs list
     * 4. Collects results for all variable IDs
     * <p>
     * A success status is returned if at least one requested variable assignment was successfully removed.
     *
     * @param toolContext the tool context containing access to the process and other utilities
     * @return a ToolResult containing the outcome of each variable assignment removal operation
     */
    @Override
    public ToolResult execute(ToolContext toolContext) {
        toolContext.getStatusService().sendStatusUpdate(
                MessageHelper.getMessage(
                        "Usuwanie_zmiennych_z_zadan",
                        toolContext.getLocale()
                )
        );

        // Both fields are checked before the process is read, so an invalid payload changes
        // nothing. Null and blank activityId are treated alike.
        if (activityId == null || activityId.isBlank() || variableIds == null || variableIds.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with \"activityId\" and a non-empty \"variableIds\" array.");
        }

        Process process = toolContext.getProcess();
        // Ids are compared exactly and case-sensitively. Only the first activity with that id is
        // used.
        Optional<Activity> activityOpt = process.getActivities().stream().filter(act -> act.getId().equals(activityId)).findFirst();

        if (activityOpt.isEmpty()) {
            return new ToolResult(false, "Error: Activity with activityId: '" + activityId + "' doesn't exist!.");
        }

        Activity activity = activityOpt.get();
        List<DeleteResult> results = new ArrayList<>();

        // Each requested id is handled on its own, and a missing one adds a "failed" entry without
        // stopping the rest. If an id is listed twice, its second occurrence removes another
        // reference only when the activity holds two with that id; otherwise it fails.
        for (String variableId : variableIds) {
            int variableAssignmentIndex = -1;
            // The size is read again on every pass because earlier iterations may already have
            // shortened the list.
            for (int i = 0; i < activity.getVariableRefs().size(); i++) {
                if (activity.getVariableRefs().get(i).getId().equals(variableId)) {
                    variableAssignmentIndex = i;
                    break;
                }
            }
            if (variableAssignmentIndex == -1) {
                results.add(new DeleteResult(activityId, variableId, "failed", "Error: Variable with variableId: '" + variableId + "' is not assigned to activity with activityId: '" + activityId + "'."));
                continue;
            } else {
                // variableAssignmentIndex is an int, so List.remove(int) removes by position
                // rather than by value. The change reaches the activity only through the list that
                // getVariableRefs returns.
                activity.getVariableRefs().remove(variableAssignmentIndex);
                results.add(new DeleteResult(activityId, variableId, "success", "Successfully deleted assignment of variable with variableId: '" + variableId + "' from activity with activityId: '" + activityId + "'."));
            }
        }

        // Joins entries with newlines and no leading separator. For example, ids v1 and v2 give
        // "activityId: a, variableId: v1, status: success, message: ..." followed by a second line
        // for v2.
        String formattedData = results.stream()
                .map(r -> "activityId: " + r.activityId() + ", variableId: " + r.variableId() + ", status: " + r.status() + ", message: " + r.message())
                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

        // The call counts as successful when at least one removal succeeded, even if other ids
        // failed. It is false only when every id failed.
        boolean isSuccess = results.stream().anyMatch(r -> "success".equals(r.status()));

        return new ToolResult(isSuccess, "Deletion results:\n" + formattedData);
    }

    public String getActivityId() {
        return activityId;
    }

    public List<String> getVariableIds() {
        return variableIds;
    }

    /**
     * Record to encapsulate the result of deleting a variable assignment from an activity.
     */
    private record DeleteResult(String activityId, String variableId, String status, String message) { }
}
