/*
 * Removes variable references from activities in the process map, driven by a list of
 * activityId/variableIds pairs, and reports one result line per processed pair. execute sends a
 * localized status update, rejects an absent or empty list, then for each entry finds the activity
 * by id and removes matching entries from its variable reference list. Entries with a blank
 * activity id or no variable ids are skipped without a result line. An unknown activity yields a
 * failed line per variable id, and the call succeeds when at least one removal happened.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.MessageHelper;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DeleteVariableAssignmentToActivityTool implements Tool {

    /**
     * Schema for the assistant: a required "assignments" array of objects, each needing an
     * activityId string and a variableIds string array.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "delete_variables_assignments_to_activities",
        "Removes one or more variable assignments from one or more activities. " +
        "Returns the results of the deletion.",
        "To delete variable assignments, write { \"assignments\": [{ \"activityId\": \"<id>\", \"variableIds\": [\"<id1>\", \"<id2>\"] }] }.",
        DeleteVariableAssignmentToActivityTool.class,
        """
        {
          "type": "object",
          "properties": {
            "assignments": {
              "type": "array",
              "items": {
                "type": "object",
                "properties": {
                  "activityId": {
                    "type": "string",
                    "description": "The activityId of the activity to delete the assignments from."
                  },
                  "variableIds": {
                    "type": "array",
                    "items": {
                      "type": "string"
                    },
                    "description": "The variableIds of the variables to delete the assignments from."
                  }
                },
                "required": [
                  "activityId",
                  "variableIds"
                ],
                "additionalProperties": false
              }
            }
          },
          "required": [
            "assignments"
          ],
          "additionalProperties": false
        }
        """
    );


    private final List<AssignmentToDelete> assignments;
    @JsonCreator
    public DeleteVariableAssignmentToActivityTool(@JsonProperty("assignments") List<AssignmentToDelete> assignments) {
        this.assignments = assignments;
    }


    @Override
    public ToolResult execute(ToolContext ctx) {

        // Sent before validation, so a rejected payload still produces the status update.
        ctx.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Usuwanie_zmiennych_z_zadan", ctx.getLocale()));


        if (assignments == null || assignments.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"assignments\" array.");
        }

        Process process = ctx.getProcess();


        List<DeleteResult> results = new ArrayList<>();
        for (AssignmentToDelete assignment : assignments) {

            String activityId = assignment.getActivityId();
            List<String> variableIds = assignment.getVariableIds();

            // Skipped entries leave no trace in the results; if every entry is skipped the list
            // stays empty and the call fails further down with the invalid-payload message.
            if (activityId == null || activityId.isBlank() || variableIds == null || variableIds.isEmpty()) {
                continue;
            }

            // If several activities share the id, only the first is used.
            Optional<Activity> activityOpt = process.getActivities().stream()
                    .filter(act -> act.getId().equals(activityId))
                    .findFirst();

            if (activityOpt.isEmpty()) {
                // Every variable id of the entry gets its own failed line, so the caller sees each
                // pair's outcome.
                for (String variableId : variableIds) {
                    results.add(new DeleteResult(activityId, variableId, "failed", "Error: Activity with activityId: '" + activityId + "' doesn't exist!."));
                }
                continue;
            }

            Activity activity = activityOpt.get();
            for (String variableId : variableIds) {
                int variableAssignmentIndex = -1;

                // Linear scan for the first reference with this id. The search reruns against the
                // current list for each requested id, so a variable id listed twice removes a
                // second matching reference if one exists; otherwise the repeat is reported as not
                // assigned.
                for (int i = 0; i < activity.getVariableRefs().size(); i++) {
                    if (activity.getVariableRefs().get(i).getId().equals(variableId)) {
                        variableAssignmentIndex = i;
                        break;
                    }
                }

                if (variableAssignmentIndex == -1) {
                    results.add(new DeleteResult(activityId, variableId, "failed", "Error: Variable with variableId: '" + variableId + "' is not assigned to activity with activityId: '" + activityId + "'."));

                } else {
                    // Only that one reference is removed; any later reference with the same id
                    // stays.
                    activity.getVariableRefs().remove(variableAssignmentIndex);
                    results.add(new DeleteResult(activityId, variableId, "success", "Successfully deleted assignment of variable with variableId: '" + variableId + "' from activity with activityId: '" + activityId + "'."));
                }
            }
        }

        // Reached only when every entry was skipped for a blank activity id or empty variable
        // list.
        if (results.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"assignments\" array.");
        }

        String formattedData = results.stream()
                .map(r -> "activityId: " + r.activityId() + ", variableId: " + r.variableId() + ", status: " + r.status() + ", message: " + r.message())
                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

        // Partial outcomes count as success. Removing "v1" from activity "a1" while "v2" is not
        // assigned there gives two lines, one success and one failed, and a true result.
        boolean isSuccess = results.stream().anyMatch(r -> "success".equals(r.status()));

        return new ToolResult(isSuccess,
                "Deletion results:\n" + formattedData
        );
    }


    public List<AssignmentToDelete> getAssignments() {
        return assignments;
    }


    /**
     * Jackson target for one entry, filled through the no-argument constructor and setters;
     * execute still checks both fields for null or blank.
     */
    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AssignmentToDelete {
        @JsonProperty(required = true)
        private String activityId;

        @JsonProperty(required = true)
        private List<String> variableIds;

        @JsonProperty(required = true)
        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        @JsonProperty(required = true)
        public void setVariableIds(List<String> variableIds) {
            this.variableIds = variableIds;
        }
    }


    /**
     * One line of the report; status is "success" or "failed", the value the overall result
     * checks.
     */
    private record DeleteResult(String activityId, String variableId, String status, String message) {}

}
