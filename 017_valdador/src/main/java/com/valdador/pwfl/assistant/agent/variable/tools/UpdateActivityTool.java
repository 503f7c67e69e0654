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
import com.valdador.pwfl.workflow.process.map.transition.Transition;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tool for updating activity names in a process.
 * This tool allows renaming existing activities and generates new activityIds based on those names.
 * It also updates all transitions that reference the renamed activities.
 */
public class UpdateActivityTool implements Tool {
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "update_activity",
            "Updates one or more activities in the process map. A new activityId is generated for each activity based on its new name, and all associated transitions are updated with the new activityId. Returns the updated activities in the following format: { \"updatedActivities\": [ { \"oldActivityId\": \"<old id>\", \"newActivityId\": \"<new id>\", \"newActivityName\": \"<new name>\" } ] }\n",
            "To update activities, write { \"activities\": [ { \"activityId\": \"<id to update>\", \"newActivityName\": \"<new name>\" } ] }.",
            UpdateActivityTool.class
    );

    private final List<ActivityNameUpdate> activities;

    /**
     * Creates a new UpdateActivityTool instance.
     *
     * @param activities list of activities to be updated, containing old IDs and new names
     */
    @JsonCreator
    public UpdateActivityTool(
            @JsonProperty("activities") List<ActivityNameUpdate> activities
    ) {
        this.activities = activities;
    }

    /**
     * Executes the tool, updating activity names and their IDs in the process.
     * <p>
     * The execution process:
     * 1. Validates input parameters (at least one activity is required)
     * 2. For each activity, generates a new unique ID based on the new name
     * 3. Updates the activity name and ID in the process
     * 4. Updates all transitions that reference the old activity ID to use the new one
     * <p>
     * The tool ensures that:
     * - Each activity ID is unique within the process
     * - IDs are lowercase, without spaces or special characters
     * - IDs are at most 16 characters long
     * - Transitions are correctly redirected to the renamed activities
     *
     * @param toolContext the tool context containing access to the process
     * @return a ToolResult indicating success or failure with details about the updated activities
     */
    @Override
    public ToolResult execute(ToolContext toolContext) {
        toolContext.getStatusService().sendStatusUpdate(
                MessageHelper.getMessage(
                        "Aktualizowanie_zadan",
                        toolContext.getLocale()
                )
        );

        // Only the list itself is checked here. Per-entry checks happen in the first phase below.
        if (activities == null || activities.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"activities\" array.");
        }

        Process process = toolContext.getProcess();
        List<ActivityNameUpdateResult> updatedActivities = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        // Mapowanie starych ID -> nowych ID
        Map<String, String> idChanges = new HashMap<>();

        // Pierwsza faza: walidacja i przygotowanie map zmian
        for (ActivityNameUpdate activityUpdate : activities) {
            // Phase one only reads the process and records old-to-new ids. Nothing is modified
            // unless every entry passes, so a single bad entry leaves all activities and
            // transitions untouched.
            Activity activity = process.getActivities().stream()
                    .filter(act -> act.getId().equals(activityUpdate.getActivityId()))
                    .findFirst()
                    .orElse(null);

            if (activity == null) {
                errors.add("Error: Activity with activityId: '" + activityUpdate.getActivityId() + "' doesn't exist!.");
                continue;
            }

            if (activityUpdate.getNewActivityName() == null || activityUpdate.getNewActivityName().isBlank()) {
                errors.add("Error: newActivityName is required for activityId: '" + activityUpdate.getActivityId() + "'.");
                continue;
            }

            // A repeated activityId keeps the id of its first entry, which phase two applies.
            if (idChanges.containsKey(activity.getId())) continue;

            // Generowanie nowego unikalnego ID dla aktywności
            String newActivityId = generateUniqueActivityId(process, activityUpdate.getNewActivityName(), activity.getId(), idChanges);
            // Recording each id before the next entry is processed makes it reserved for
            // generateUniqueActivityId. Two entries renamed to "Księgowanie Faktur" therefore get
            // "ksiegowanie_fakt" and "ksiegowanie_fak1".
            idChanges.put(activity.getId(), newActivityId);
        }

        // Jeśli nie ma błędów, kontynuujemy z rzeczywistymi zmianami
        if (errors.isEmpty()) {
            // Druga faza: faktyczne aktualizacje
            for (ActivityNameUpdate activityUpdate : activities) {
                // The lookup uses the old id again. Generated ids never equal another activity's
                // current id, so an earlier rename in this loop cannot make this lookup match the
                // wrong activity.
                Activity activity = process.getActivities().stream()
                        .filter(act -> act.getId().equals(activityUpdate.getActivityId()))
                        .findFirst()
                        .orElse(null);

                // A repeated activityId finds no activity once its first entry renamed it, or finds
                // the one that entry already updated when the id stayed the same. That later entry
                // is skipped.
                if (activity == null || updatedActivities.stream().anyMatch(u -> u.newActivityId().equals(activity.getId()))) continue;

                String oldActivityId = activity.getId();
                String newActivityId = idChanges.get(oldActivityId);

                // Aktualizacja aktywności z nowym ID i nazwą
                activity.setName(activityUpdate.getNewActivityName());
                // The new id comes from idChanges, keyed by the id read just before it is
                // overwritten.
                activity.setId(newActivityId);

                updatedActivities.add(new ActivityNameUpdateResult(
                        oldActivityId,
                        newActivityId,
                        activityUpdate.getNewActivityName()
                ));
            }

            // Aktualizacja transition'ów
            for (Transition transition : process.getTransitions()) {
                // Transitions are remapped only after every activity has its new id. Each end is
                // looked up once. A new id never equals another activity's old id, so no chain of
                // renames needs following.
                if (idChanges.containsKey(transition.getSourceId())) {
                    transition.setSourceId(idChanges.get(transition.getSourceId()));
                }
                if (idChanges.containsKey(transition.getTargetId())) {
                    transition.setTargetId(idChanges.get(transition.getTargetId()));
                }
            }
        }

        // Przygotowanie danych wynikowych
        String data = "";
        // Because any error blocks all updates, the success section and the error section never
        // both appear in one result.
        if (updatedActivities.size() > 0) {
            String formattedUpdated = updatedActivities.stream()
                    .map(u -> "Activity updated. Old activityId: '" + u.oldActivityId() +
                            "', New activityName: '" + u.newActivityName() +
                            "', New activityId: '" + u.newActivityId() + "'.")
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
            data += "Successfully updated " + updatedActivities.size() + " activities:\n" + formattedUpdated;
        }

        if (errors.size() > 0) {
            if (!data.isEmpty()) {
                data += "\n\n";
            }
            data += "Encountered errors:\n" + String.join("\n", errors);
        }

        // The result is a success only if at least one activity was renamed. Any error yields
        // false with just the error list.
        return new ToolResult(
                updatedActivities.size() > 0,
                data.isEmpty() ? "No activities were updated." : data
        );
    }

    /**
     * Builds the id with the same normalisation and 16-character limit as SetProcessNameTool, then
     * appends a counter until the id is free.
     */
    private String generateUniqueActivityId(Process process, String activityName, String currentActivityId, Map<String, String> idChanges) {
        String baseActivityId = Normalizer.normalize(activityName, Normalizer.Form.NFD)
                .toLowerCase()
                .replaceAll("[\\u0300-\\u036f]", "")
                .replaceAll("\\s+", "_")
                .replaceAll("[^a-z0-9_]", "");

        // A name with no usable characters keeps the activity's current id as the base
        if (baseActivityId.isEmpty()) {
            baseActivityId = currentActivityId;
        }

        if (baseActivityId.length() > 16) {
            baseActivityId = baseActivityId.substring(0, 16);
        }

        String baseId = baseActivityId;
        String newActivityId = baseId;
        int counter = 1;

        // An id is taken if another activity currently has it or an earlier entry in this batch
        // reserved it. The activity being renamed may keep its own id. Ids of activities renamed
        // later in the same batch still count as taken.
        while (true) {
            String currentId = newActivityId;
            // Sprawdzamy czy ID istnieje lub czy jest już zarezerwowane przez inną aktywność
            boolean isIdTaken = process.getActivities().stream()
                    .anyMatch(a -> a.getId().equals(currentId) && !a.getId().equals(currentActivityId)) ||
                    idChanges.values().stream().anyMatch(id -> id.equals(currentId));
            if (!isIdTaken) {
                return newActivityId;
            }
            // The base is shortened so base plus counter stays within 16 characters. Counter 1
            // gives "ksiegowanie_fak1" and counter 10 gives "ksiegowanie_fa10". Each candidate is
            // trimmed from baseId, not from the previous candidate.
            String counterStr = String.valueOf(counter);
            int maxLength = 16 - counterStr.length();
            String trimmedId = baseId.length() > maxLength ? baseId.substring(0, maxLength) : baseId;
            newActivityId = trimmedId + counter;
            counter++;
        }
    }

    /**
     * Gets the list of activities to be updated.
     *
     * @return list of activities with their old IDs and new names
     */
    public List<ActivityNameUpdate> getActivities() {
        return activities;
    }

    /**
     * Class representing an activity to be updated with old ID and new name.
     */
    public static class ActivityNameUpdate {
        /**
         * A null activityId matches no activity and is reported in phase one as a nonexistent
         * activity.
         */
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

        public ActivityNameUpdate(String activityId, String newActivityName) {
            this.activityId = activityId;
            this.newActivityName = newActivityName;
        }

        /**
         * Jackson uses this constructor together with the setters.
         */
        public ActivityNameUpdate() {
        }
    }

    /**
     * Record representing the result of updating an activity name.
     * Contains old ID, new ID, and new name for reporting purposes.
     */
    private record ActivityNameUpdateResult(
            String oldActivityId,
            String newActivityId,
            String newActivityName
    ) {
    }
}
