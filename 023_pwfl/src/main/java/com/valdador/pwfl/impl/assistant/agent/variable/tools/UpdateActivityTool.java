/*
 * Renames activities in a batch, gives each one a new ID derived from its new name, then repoints
 * transitions to the new IDs. execute runs in two passes. The first pass validates every entry and
 * reserves a unique new ID in idChanges. The second pass runs only if the first found no error; it
 * applies the names and IDs and rewrites transition ends. One bad entry therefore blocks the whole
 * batch and leaves the process unchanged, and the result lists either the applied renames or the
 * collected errors.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.transition.Transition;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.IdNormalizer;
import com.valdador.pwfl.impl.util.MessageHelper;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateActivityTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "update_activities",
            "Renames one or more activities. A new activityId is generated from each new name, and all associated transitions are updated. Returns the updated activities.",
            "To update activities, write { \"activities\": [ { \"activityId\": \"<id to update>\", \"newActivityName\": \"<new name>\" } ] }. Provide newActivityName in the nominative case.",
            UpdateActivityTool.class,
            """
            {
              "type": "object",
              "properties": {
                "activities": {
                  "type": "array",
                  "items": {
                    "type": "object",
                    "properties": {
                      "activityId": {
                        "type": "string",
                        "description": "The activityId of the activity to update."
                      },
                      "newActivityName": {
                        "type": "string",
                        "description": "The new activity name in the nominative case."
                      }
                    },
                    "required": [
                      "activityId",
                      "newActivityName"
                    ],
                    "additionalProperties": false
                  }
                }
              },
              "required": [
                "activities"
              ],
              "additionalProperties": false
            }
            """
    );

    /**
     * Requested renames from the payload; null or empty is rejected before the process is touched.
     */
    private final List<ActivityNameUpdate> activities;

    @JsonCreator
    public UpdateActivityTool(@JsonProperty("activities") List<ActivityNameUpdate> activities) {
        this.activities = activities;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Aktualizowanie_zadan", toolContext.getLocale()));

        if (activities == null || activities.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"activities\" array.");
        }

        var process = toolContext.getProcess();
        List<ActivityNameUpdateResult> updatedActivities = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // The keys also serve as the set of activities already handled, used to spot repeats, and
        // the values are the IDs already reserved by this batch.
        Map<String, String> idChanges = new HashMap<>(); // map oldId -> newId for transitions update

        // Validate and calculate new IDs
        for (ActivityNameUpdate activityUpdate : activities) {
            // Lookup is by exact current ID; an ID that matches no activity is recorded as an
            // error and the entry is skipped.
            Activity activity = process.getActivities().stream()
                    .filter(act -> act.getId().equals(activityUpdate.getActivityId()))
                    .findFirst()
                    .orElse(null);

            if (activity == null) {
                errors.add("Error: Activity with activityId: '" + activityUpdate.getActivityId() + "' doesn't exist!.");
                continue;
            }

            // A blank name is rejected before any ID is generated, since the ID is derived from
            // the name.
            if (activityUpdate.getNewActivityName() == null || activityUpdate.getNewActivityName().isBlank()) {
                errors.add("Error: newActivityName is required for activityId: '" + activityUpdate.getActivityId() + "'.");
                continue;
            }

            // Keyed by the activity's current ID, so listing the same activityId twice fails the
            // second entry and, through the errors list, the whole batch.
            if (idChanges.containsKey(activity.getId())) {
                errors.add("Error: activityId: '" + activityUpdate.getActivityId() + "' is listed more than once.");
                continue;
            }

            // Generate new activity ID from the new activity name
            String newActivityId = generateUniqueActivityId(
                    process,
                    activityUpdate.getNewActivityName(),
                    activity.getId(),
                    idChanges
            );

            // Store the ID change for later update of transitions
            idChanges.put(activity.getId(), newActivityId);
        }

        // Only proceed if all validations pass
        if (errors.isEmpty()) {
            // Second pass: every entry has passed validation, so each one has an entry in
            // idChanges under its old ID.
            for (ActivityNameUpdate activityUpdate : activities) {
                // The lookup uses the old ID again; renames applied earlier in this loop cannot
                // have taken that ID, since generateUniqueActivityId rejected any ID held by
                // another activity.
                Activity activity = process.getActivities().stream()
                        .filter(act -> act.getId().equals(activityUpdate.getActivityId()))
                        .findFirst()
                        .orElse(null);

                if (activity == null) {
                    continue;
                }

                // Captured before setId so the result and the idChanges lookup both use the ID the
                // activity had on entry.
                String oldActivityId = activity.getId();
                String newActivityId = idChanges.get(oldActivityId);

                // Update activity name and ID
                activity.setName(activityUpdate.getNewActivityName());
                activity.setId(newActivityId);

                updatedActivities.add(new ActivityNameUpdateResult(
                        oldActivityId,
                        newActivityId,
                        activityUpdate.getNewActivityName()
                ));
            }

            // Update transitions sourceId and targetId
            for (Transition transition : process.getTransitions()) {
                // Source and target are each looked up once against the old IDs, so a self-loop is
                // updated at both ends and an end whose activity was not renamed is left as it is.
                if (idChanges.containsKey(transition.getSourceId())) {
                    transition.setSourceId(idChanges.get(transition.getSourceId()));
                }
                if (idChanges.containsKey(transition.getTargetId())) {
                    transition.setTargetId(idChanges.get(transition.getTargetId()));
                }
            }
        }

        String data = "";
        if (updatedActivities.size() > 0) {
            String formattedUpdated = updatedActivities.stream()
                    .map(u -> "Activity updated. Old activityId: '" + u.oldActivityId() + "', New activityName: '" + u.newActivityName() + "', New activityId: '" + u.newActivityId() + "'.")
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
            data += "Successfully updated " + updatedActivities.size() + " activities:\n" + formattedUpdated;
        }
        if (errors.size() > 0) {
            // Errors come only from the first pass and then block every update, so the text holds
            // either the rename list or the error list.
            data += (data.isEmpty() ? "" : "\n\n") + "Encountered errors:\n" + String.join("\n", errors);
        }

        // Success is true exactly when at least one activity was renamed; a rejected batch returns
        // false with its errors.
        return new ToolResult(updatedActivities.size() > 0, data.isEmpty() ? "No activities were updated." : data);
    }

    /**
     * Starts from the normalized name and, while that ID is taken, appends 1, 2, 3 and so on,
     * cutting the base so base plus counter fit in 16 characters. An ID counts as taken if another
     * activity already has it or an earlier entry in this batch reserved it. The activity's own
     * current ID does not count, so a rename that normalizes to the same ID keeps it.
     */
    private String generateUniqueActivityId(com.valdador.pwfl.api.workflow.process.map.Process process, String activityName, String currentActivityId, Map<String, String> idChanges) {
        String baseId = IdNormalizer.normalize(activityName, 16);
        String newActivityId = baseId;
        int counter = 1;

        // Check if the generated ID is unique in the process and among the IDs already assigned in this update
        while (true) {
            String currentId = newActivityId;
            boolean isIdTaken = process.getActivities().stream()
                    .anyMatch(a -> a.getId().equals(currentId) && !a.getId().equals(currentActivityId)) ||
                    idChanges.values().stream().anyMatch(id -> id.equals(currentId));
            if (!isIdTaken) {
                break;
            }
            String counterStr = String.valueOf(counter);
            int maxLength = 16 - counterStr.length();
            // Example: a taken 16-character base becomes its first 15 characters plus 1, and at
            // counter 10 its first 14 characters plus 10; a 10-character base is not cut until the
            // counter reaches 7 digits.
            String trimmedId = baseId.length() > maxLength ? baseId.substring(0, maxLength) : baseId;
            newActivityId = trimmedId + counter;
            counter++;
        }

        return newActivityId;
    }

    public List<ActivityNameUpdate> getActivities() {
        return activities;
    }

    /**
     * Payload item naming one activity by its current ID together with its new name; Jackson can
     * bind it through the annotated constructor or through the no-arg constructor and setters.
     */
    public static class ActivityNameUpdate {
        @JsonProperty(required = true)
        private String activityId;
        @JsonProperty(required = true)
        private String newActivityName;

        public String getActivityId() {
            return activityId;
        }

        public String getNewActivityName() {
            return newActivityName;
        }

        @JsonProperty(required = true)
        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        @JsonProperty(required = true)
        public void setNewActivityName(String newActivityName) {
            this.newActivityName = newActivityName;
        }

        @ConstructorProperties({"activityId", "newActivityName"})
        public ActivityNameUpdate(String activityId, String newActivityName) {
            this.activityId = activityId;
            this.newActivityName = newActivityName;
        }

        public ActivityNameUpdate() {}
    }

    /**
     * One applied rename, kept only to build the summary lines of the result.
     */
    private record ActivityNameUpdateResult(String oldActivityId, String newActivityId, String newActivityName) {
    }
}
