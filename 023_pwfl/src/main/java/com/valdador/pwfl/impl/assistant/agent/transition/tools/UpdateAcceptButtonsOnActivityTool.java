/*
 * Renames accept buttons on one activity of the process held by the tool context, and derives each
 * button's new id from its new name. Jackson builds the tool from the agent's JSON arguments.
 * execute then validates them, finds the activity and walks the update list in order. For each
 * entry it changes the button in place and rewrites transition conditions across the whole process
 * from the old id to the new one. Failures are collected per entry rather than aborting, so one
 * call can partly succeed, and the reply lists renamed buttons first and errors after.
 */
package com.valdador.pwfl.impl.assistant.agent.transition.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.AcceptButton;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.transition.tools.util.ConditionCleanup;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.IdNormalizer;
import com.valdador.pwfl.impl.util.MessageHelper;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class UpdateAcceptButtonsOnActivityTool implements Tool {

    /**
     * Both fields come straight from the JSON arguments and may be null or empty; execute checks
     * them, the constructor does not.
     */
    private final String activityId;
    private final List<ButtonUpdate> updates;

    @JsonCreator
    public UpdateAcceptButtonsOnActivityTool(
            @JsonProperty("activityId") String activityId,
            @JsonProperty("updates") List<ButtonUpdate> updates
    ) {
        this.activityId = activityId;
        this.updates = updates;
    }

    /**
     * Registers the tool for the transition agent with its name, description, usage hint, class
     * and JSON schema. The schema requires both top-level fields and both per-update fields and
     * forbids extra properties, yet execute still rejects blank or missing values itself.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.TRANSITION,
            "update_accept_buttons_on_activity",
            "Renames one or more existing accept buttons on a single activity. A new acceptButtonId is generated from each new name and existing transition conditions referencing the old id are updated. Returns the updated buttons with their new acceptButtonIds and new names.",
            "To rename accept buttons on an activity, write { \"activityId\": \"<id>\", \"updates\": [ { \"acceptButtonId\": \"<id>\", \"newAcceptButtonName\": \"Send to accounting\" } ] }",
            UpdateAcceptButtonsOnActivityTool.class,
            """
            {
              "type": "object",
              "properties": {
                "activityId": {
                  "type": "string",
                  "description": "The activityId of the activity that owns the buttons to rename."
                },
                "updates": {
                  "type": "array",
                  "items": {
                    "type": "object",
                    "properties": {
                      "acceptButtonId": {
                        "type": "string",
                        "description": "The id of the button to rename."
                      },
                      "newAcceptButtonName": {
                        "type": "string",
                        "description": "The new name of the button. e.g. 'Send to accounting', 'Return to approver'."
                      }
                    },
                    "required": [
                      "acceptButtonId",
                      "newAcceptButtonName"
                    ],
                    "additionalProperties": false
                  }
                }
              },
              "required": [
                "activityId",
                "updates"
              ],
              "additionalProperties": false
            }
            """
    );

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // The status message is sent before validation, so it goes out even when the payload is
        // then rejected.
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Aktualizacja_przyciskow_akceptacji", toolContext.getLocale()));

        // A blank activity id or an empty update list fails the whole call before the process is
        // touched.
        if (activityId == null || activityId.isBlank()
                || updates == null || updates.isEmpty()) {
            return new ToolResult(
                    false,
                    "Error: Invalid payload. Expecting \"activityId\" and a non-empty \"updates\" array."
            );
        }

        com.valdador.pwfl.api.workflow.process.map.Process process = toolContext.getProcess();
        Activity activity = process.getActivities().stream()
                .filter(act -> act.getId().equals(activityId))
                .findFirst()
                .orElse(null);

        if (activity == null) {
            return new ToolResult(
                    false,
                    "Error: Activity with activityId: '" + activityId + "' doesn't exist!."
            );
        }

        List<ButtonUpdateOutput> updatedButtons = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        // Entries run in list order against the live buttons, so a button renamed earlier already
        // carries its new id when later entries are matched. For example, two entries that both
        // name button 'a' rename it once, and the second reports 'a' as not found unless the first
        // rename produced 'a' again.
        for (ButtonUpdate update : updates) {
            String acceptButtonId = update.getAcceptButtonId();
            String newAcceptButtonName = update.getNewAcceptButtonName();

            // A bad entry is recorded and skipped, and the remaining entries are still processed.
            if (acceptButtonId == null || acceptButtonId.isBlank()
                    || newAcceptButtonName == null || newAcceptButtonName.isBlank()) {
                errors.add("Error: Invalid update object. Expecting \"acceptButtonId\" and \"newAcceptButtonName\".");
                continue;
            }

            Optional<AcceptButton> acceptButtonOptional = activity.getAcceptButtons().stream()
                    .filter(button -> button.getId().equals(acceptButtonId))
                    .findFirst();

            if (acceptButtonOptional.isEmpty()) {
                errors.add("Error: Accept button with acceptButtonId: '" + acceptButtonId
                        + "' not found on activity with activityId: '" + activityId + "'.");
                continue;
            }

            AcceptButton acceptButton = acceptButtonOptional.get();
            String oldAcceptButtonId = acceptButton.getId();
            // The new id is computed while the button still has its old id, which
            // generateUniqueAcceptButtonId uses to ignore the button itself.
            String newAcceptButtonId = generateUniqueAcceptButtonId(activity, newAcceptButtonName, oldAcceptButtonId);

            acceptButton.setId(newAcceptButtonId);
            acceptButton.setName(newAcceptButtonName);

            updatedButtons.add(new ButtonUpdateOutput(
                    activityId,
                    oldAcceptButtonId,
                    newAcceptButtonId,
                    newAcceptButtonName
            ));

            // Conditions anywhere in the process, not only on this activity, are rewritten. This
            // runs once per successful entry, after the button has been changed.
            ConditionCleanup.rewriteAcceptButtonIdInProcess(process, oldAcceptButtonId, newAcceptButtonId);
        }

        String data = "";

        // Builds one line per renamed button, joined by newlines, under a header with the count;
        // two renames give 'Successfully updated 2 buttons on activity ...' and then two lines.
        if (updatedButtons.size() > 0) {
            String formattedUpdated = updatedButtons.stream()
                    .map(u -> "Old acceptButtonId: '" + u.oldAcceptButtonId() + "', "
                            + "New acceptButtonName: '" + u.newAcceptButtonName() + "', "
                            + "New acceptButtonId: '" + u.newAcceptButtonId() + "'.")
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

            data += "Successfully updated "
                    + updatedButtons.size()
                    + " buttons on activity '" + activityId + "':\n"
                    + formattedUpdated;
        }

        // Errors follow the successes after a blank line, or stand alone when nothing was renamed.
        if (errors.size() > 0) {
            if (!data.isEmpty()) {
                data += "\n\n";
            }

            data += "Errors:\n" + String.join("\n", errors);
        }

        // The call reports failure only when no entry succeeded and at least one error exists; a
        // mix of renames and errors counts as success, with the errors kept in the text.
        if (updatedButtons.isEmpty() && errors.size() > 0) {
            return new ToolResult(false, data);
        }

        return new ToolResult(true, data.isEmpty() ? "No buttons were updated." : data);
    }

    /**
     * Builds an id of at most 16 characters from the button name, appending a counter
     * when another button on the activity already uses it.
     */
    private String generateUniqueAcceptButtonId(Activity activity, String buttonName, String currentButtonId) {
        String baseId = IdNormalizer.normalize(buttonName, 16);
        // A name with no usable characters keeps the button's current id as the base
        if (baseId.isEmpty()) {
            baseId = currentButtonId;
        }
        // The loop first tries the bare base id, then the base followed by 1, 2, 3 and so on,
        // until no other button uses the candidate.
        String newAcceptButtonId = baseId;

        int counter = 1;
        while (true) {
            String currentId = newAcceptButtonId;

            // A button whose id equals currentButtonId is ignored, so renaming a button to a name
            // that normalizes to its own id keeps that id with no counter added.
            boolean exists = activity.getAcceptButtons().stream()
                    .anyMatch(b -> b.getId().equals(currentId) && !b.getId().equals(currentButtonId));

            if (!exists) {
                return newAcceptButtonId;
            }

            String counterStr = String.valueOf(counter);
            // The counter's digits are reserved inside the 16-character limit: counter 1 leaves 15
            // characters of base and counter 10 leaves 14. For example, a taken 16-character base
            // 'abcdefghijklmnop' becomes 'abcdefghijklmno1'.
            int maxLength = 16 - counterStr.length();

            String trimmedId = baseId.length() > maxLength
                    ? baseId.substring(0, maxLength)
                    : baseId;

            // Each candidate is built from baseId rather than from the previous candidate, so
            // suffixes replace each other ('x1', then 'x2') instead of piling up ('x12').
            newAcceptButtonId = trimmedId + counter;
            counter++;
        }
    }

    public String getActivityId() { return activityId; }
    public List<ButtonUpdate> getUpdates() { return updates; }

    /**
     * One requested rename. It can be filled through the no-argument constructor and setters, or
     * through the constructor mapped by ConstructorProperties, and required marks each property as
     * mandatory in the incoming JSON.
     */
    public static class ButtonUpdate {
        @JsonProperty(required = true)
        private String acceptButtonId;

        @JsonProperty(required = true)
        private String newAcceptButtonName;

        public String getAcceptButtonId() { return acceptButtonId; }
        public String getNewAcceptButtonName() { return newAcceptButtonName; }

        @JsonProperty(required = true)
        public void setAcceptButtonId(String acceptButtonId) { this.acceptButtonId = acceptButtonId; }

        @JsonProperty(required = true)
        public void setNewAcceptButtonName(String newAcceptButtonName) { this.newAcceptButtonName = newAcceptButtonName; }

        @ConstructorProperties({"acceptButtonId", "newAcceptButtonName"})
        public ButtonUpdate(String acceptButtonId, String newAcceptButtonName) {
            this.acceptButtonId = acceptButtonId;
            this.newAcceptButtonName = newAcceptButtonName;
        }

        public ButtonUpdate() {}
    }

    /**
     * Record of one successful rename. execute reads the old id, new id and new name from it to
     * build the reply text.
     */
    public record ButtonUpdateOutput(
            String activityId,
            String oldAcceptButtonId,
            String newAcceptButtonId,
            String newAcceptButtonName
    ) {}
}
