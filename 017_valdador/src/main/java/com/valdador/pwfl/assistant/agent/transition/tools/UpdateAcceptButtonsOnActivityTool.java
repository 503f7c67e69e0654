/*
 * Renames existing accept buttons on one activity and gives each renamed button a new id derived
 * from its new name. execute finds the activity, then handles each requested update in turn,
 * changing the matched button in place and recording either an output row or an error.
 * generateUniqueAcceptButtonId turns a name into a short slug and, on a clash with another button,
 * adds a numeric suffix. Because buttons change as the loop runs, a failing update leaves earlier
 * ones applied, and later updates see ids that earlier ones produced.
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
import com.valdador.pwfl.workflow.process.map.AcceptButton;
import com.valdador.pwfl.workflow.process.map.Activity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class UpdateAcceptButtonsOnActivityTool implements Tool {

    /**
     * The keys in the usage example match the JSON property names of the constructor and
     * ButtonUpdate.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.TRANSITION,
            "update_accept_buttons_on_activity",
            """
                    Updates one or more existing accept buttons on a specified activity.
                    A new buttonId is generated for each button based on its new name.
                    """,
            "To update accept buttons, write { \"activityId\": \"<id>\", \"updates\": [ { \"acceptButtonId\": \"<id to update>\", \"newAcceptButtonName\": \"<new name>\" } ] }",
            UpdateAcceptButtonsOnActivityTool.class);

    private final String activityId;
    private final List<ButtonUpdate> updates;

    @JsonCreator
    public UpdateAcceptButtonsOnActivityTool(
            @JsonProperty("activityId") String activityId,
            @JsonProperty("updates") List<ButtonUpdate> updates) {
        this.activityId = activityId;
        this.updates = updates;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Aktualizacja_przyciskow_akceptacji", toolContext.getLocale()));
        // A missing or blank activity id, or no updates, rejects the whole call before anything
        // changes.
        if (activityId == null || activityId.isBlank() || updates == null || updates.isEmpty()) {
            return new ToolResult(false,
                    "Error: Invalid payload. Expecting \"activityId\" and a non-empty \"updates\" array.");
        }
        com.valdador.pwfl.workflow.process.map.Process process = toolContext.getProcess();

        Activity activity = process.getActivities().stream()
                .filter(act -> act.getId().equals(activityId))
                .findFirst()
                .orElse(null);

        if (activity == null) {
            return new ToolResult(false, "Error: Activity with activityId: '" + activityId + "' doesn't exist!.");
        }

        // Each update lands in exactly one of these lists: an output row on success or a message
        // on failure.
        List<ButtonUpdateOutput> updatedButtons = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        for (ButtonUpdate update : updates) {
            String acceptButtonId = update.getAcceptButtonId();
            String newAcceptButtonName = update.getNewAcceptButtonName();

            // A bad entry is reported and skipped without stopping the remaining updates.
            if (acceptButtonId == null || acceptButtonId.isBlank() || newAcceptButtonName == null
                    || newAcceptButtonName.isBlank()) {
                errors.add("Error: Invalid update object. Expecting \"acceptButtonId\" and \"newAcceptButtonName\".");
                continue;
            }

            // Only this activity's buttons are searched, so an id that exists elsewhere still
            // reports not found.
            Optional<AcceptButton> acceptButtonOptional = activity.getAcceptButtons().stream()
                    .filter(b -> b.getId().equals(acceptButtonId))
                    .findFirst();

            if (acceptButtonOptional.isEmpty()) {
                errors.add("Error: Accept button with acceptButtonId: '" + acceptButtonId
                        + "' not found on activity with activityId: '" + activityId + "'.");
                continue;
            }

            AcceptButton acceptButton = acceptButtonOptional.get();
            // The old id is captured before setId overwrites it, so the reply can show which id
            // was replaced.
            String oldAcceptButtonId = acceptButton.getId();

            // Generate new unique buttonId
            String newAcceptButtonId = generateUniqueAcceptButtonId(activity, newAcceptButtonName, oldAcceptButtonId);

            // Because the id changes in place, later updates in the same request must use the new
            // id to reach this button, and their uniqueness check sees it. Example: two buttons
            // both renamed to 'Approve' in one request get 'approve' and then 'approve1'.
            acceptButton.setId(newAcceptButtonId);
            acceptButton.setName(newAcceptButtonName);

            updatedButtons.add(new ButtonUpdateOutput(
                    activityId,
                    oldAcceptButtonId,
                    newAcceptButtonId,
                    newAcceptButtonName));
        }

        // Successes come first and errors follow after a blank line; the reduce joins success
        // lines with newlines and adds no leading newline.
        String data = "";
        if (updatedButtons.size() > 0) {
            String formattedUpdated = updatedButtons.stream()
                    .map(u -> "Old acceptButtonId: '" + u.oldAcceptButtonId() +
                            "', New acceptButtonName: '" + u.newAcceptButtonName() +
                            "', New acceptButtonId: '" + u.newAcceptButtonId() + "'.")
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
            data += "Successfully updated " + updatedButtons.size() + " buttons on activity '" + activityId + "':\n"
                    + formattedUpdated;
        }

        if (errors.size() > 0) {
            if (!data.isEmpty()) {
                data += "\n\n";
            }
            data += "Errors:\n" + String.join("\n", errors);
        }

        // The call counts as failed only when nothing was updated; mixed outcomes return success
        // with the error lines included, since those renames are already applied.
        if (updatedButtons.isEmpty() && errors.size() > 0) {
            return new ToolResult(false, data);
        }

        return new ToolResult(true, data.isEmpty() ? "No buttons were updated." : data);
    }

    /**
     * Builds an id of at most 16 characters from the name. NFD splits accented letters so their
     * marks can be dropped. The text is lowercased, whitespace runs become underscores, and
     * anything outside a-z, 0-9 and underscore is stripped. For example, "Zatwierdź wniosek"
     * becomes "zatwierdz_wniosek" (17 characters), which is cut to "zatwierdz_wniose". If nothing
     * is left after stripping, the button keeps its current id.
     */
    private String generateUniqueAcceptButtonId(Activity activity, String buttonName, String currentButtonId) {
        // NFD splits accented letters into a base letter plus marks in U+0300 to U+036F, which are
        // removed. Letters with no decomposition, such as ł, are not split and are dropped whole
        // by the final filter.
        String baseAcceptButtonId = Normalizer
                .normalize(buttonName, Normalizer.Form.NFD)
                .toLowerCase()
                .replaceAll("[\\u0300-\\u036f]", "") // Remove accents
                .replaceAll("\\s+", "_") // Replace spaces with underscores
                .replaceAll("[^a-z0-9_]", ""); // Remove any character that is not a letter, number, or underscore

        if (baseAcceptButtonId.length() > 16) {
            baseAcceptButtonId = baseAcceptButtonId.substring(0, 16);
        }

        if (baseAcceptButtonId.isEmpty()) {
            baseAcceptButtonId = currentButtonId;
        }

        final String baseId = baseAcceptButtonId;
        String newAcceptButtonId = baseId;
        int counter = 1;

        // A candidate clashes only with a button other than the one being renamed, so a name whose
        // slug equals that button's current id keeps it. On each clash the counter grows and the
        // base is cut so that base plus digits stay within 16 characters. Example: if
        // 'zatwierdz_wniose' is taken, counter 1 gives maxLength 15 and 'zatwierdz_wnios1';
        // counter 10 would give 'zatwierdz_wnio10'.
        while (true) {
            final String currentId = newAcceptButtonId;
            boolean exists = activity.getAcceptButtons().stream()
                    .anyMatch(b -> b.getId().equals(currentId) && !b.getId().equals(currentButtonId));

            if (!exists) {
                break;
            }

            String counterStr = String.valueOf(counter);
            int maxLength = 16 - counterStr.length();
            String trimmedId = baseId.length() > maxLength ? baseId.substring(0, maxLength) : baseId;
            newAcceptButtonId = trimmedId + counter;
            counter++;
        }

        return newAcceptButtonId;
    }

    public String getActivityId() {
        return activityId;
    }

    public List<ButtonUpdate> getUpdates() {
        return updates;
    }

    /**
     * One rename request. Both fields are marked required, and the setters let Jackson fill them
     * through the no-argument constructor; execute still rejects null or blank values.
     */
    public static class ButtonUpdate {
        @JsonProperty(required = true)
        private String acceptButtonId;
        @JsonProperty(required = true)
        private String newAcceptButtonName;

        public String getAcceptButtonId() {
            return acceptButtonId;
        }

        public String getNewAcceptButtonName() {
            return newAcceptButtonName;
        }

        @JsonProperty(required = true)
        public void setAcceptButtonId(String acceptButtonId) {
            this.acceptButtonId = acceptButtonId;
        }

        @JsonProperty(required = true)
        public void setNewAcceptButtonName(String newAcceptButtonName) {
            this.newAcceptButtonName = newAcceptButtonName;
        }

        public ButtonUpdate(String acceptButtonId, String newAcceptButtonName) {
            this.acceptButtonId = acceptButtonId;
            this.newAcceptButtonName = newAcceptButtonName;
        }

        public ButtonUpdate() {
        }
    }

    /**
     * One applied rename; the reply text is built from its old id, new name and new id.
     */
    public record ButtonUpdateOutput(String activityId, String oldAcceptButtonId, String newAcceptButtonId,
            String newAcceptButtonName) {
    }
}
