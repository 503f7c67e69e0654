/*
 * Adds one or more accept buttons to a single activity of the process held in the ToolContext and
 * reports back the ids it generated, with its arguments bound by Jackson from the model's JSON.
 * execute checks the payload and finds the activity by exact id. For each requested name it
 * derives an id of at most 16 characters, adds a numeric suffix until that id is unused on the
 * activity, and appends the new button to the activity's list. Each button is added before the
 * next id is generated, so repeated names within one call still get distinct ids.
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

public class CreateAcceptButtonsOnActivityTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.TRANSITION,
            "create_accept_buttons_on_activity",
            "Allow to create one or more acceptance buttons on an single activity, which serve as triggers to transition from a source activity to another activity or gateway. The buttonIds can then be used to create conditions on a logic gate. Returns the created buttons' details in the following format: { \"activityId\": \"<id>\", \"createdButtons\": [ { \"acceptButtonId\": \"<id>\", \"acceptButtonName\": \"<name>\" } ] }",
            "To create accept buttons, write { \"activityId\": \"<id>\", \"acceptButtonNames\": [\"<name1>\", \"<name2>\"] }",
            CreateAcceptButtonsOnActivityTool.class
    );

    private final String activityId;

    private final List<String> acceptButtonNames;

    /**
     * A key missing from the JSON leaves its parameter null, which execute then rejects before
     * touching the process.
     */
    @JsonCreator
    public CreateAcceptButtonsOnActivityTool(@JsonProperty("activityId") String activityId,
                                            @JsonProperty("acceptButtonNames") List<String> acceptButtonNames) {
        this.activityId = activityId;
        this.acceptButtonNames = acceptButtonNames;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // The status update is sent before validation, so it goes out even when the payload is
        // then rejected.
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Tworzenie_przyciskow_akceptacji", toolContext.getLocale()));

        // A null or blank id, or a null or empty name list, returns a failed result and leaves the
        // process unchanged.
        if (activityId == null || activityId.isBlank() || acceptButtonNames == null || acceptButtonNames.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting \"activityId\" and a non-empty \"acceptButtonNames\" array.");
        }

        var process = toolContext.getProcess();

        // Linear scan for the first activity whose id equals activityId exactly; no match yields
        // null, which is reported as an error.
        Activity activity = process.getActivities().stream()
                .filter(act -> act.getId().equals(activityId))
                .findFirst()
                .orElse(null);

        if (activity == null) {
            return new ToolResult(false, "Error: Activity with activityId: '" + activityId + "' doesn't exist!.");
        }

        List<CreateAcceptButtonResult> createdButtons = new ArrayList<>();

        // Names are processed in request order. Each button is added at once, so the uniqueness
        // check for a later name already sees it: ["Approve", "Approve"] gives approve and
        // approve1.
        for (String buttonName : acceptButtonNames) {
            String acceptButtonId = generateUniqueAcceptButtonId(activity, buttonName);
            AcceptButton newAcceptButton = new AcceptButton(acceptButtonId, buttonName);
            activity.getAcceptButtons().add(newAcceptButton);
            createdButtons.add(new CreateAcceptButtonResult(acceptButtonId, buttonName));
        }

        // Builds one line per button joined by newlines; the list cannot be empty here because an
        // empty name list was rejected earlier.
        String formattedData = createdButtons.stream()
                .map(button -> "acceptButtonName: '" + button.acceptButtonName() + "', acceptButtonId: '" + button.acceptButtonId() + "'")
                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

        return new ToolResult(true, "Successfully created " + createdButtons.size() + " accept buttons for activity '" + activity.getName() + "':\n" + formattedData);
    }

    /**
     * Example: "Go to Résumé review" decomposes é into e plus a combining accent, which is
     * stripped. That gives go_to_resume_review, which is then cut to go_to_resume_rev. Letters
     * with no decomposed ASCII base, such as ł, are removed entirely by the last replacement.
     */
    private String generateUniqueAcceptButtonId(Activity activity, String buttonName) {
        // Normalize the name for ID generation (remove diacritics, replace spaces with underscores, etc.)
        String baseAcceptButtonId = Normalizer.normalize(buttonName, Normalizer.Form.NFD)
                .toLowerCase()
                .replaceAll("[\\u0300-\\u036f]", "")      // Remove diacritics
                .replaceAll("\\s+", "_")                   // Replace spaces with underscores
                .replaceAll("[^a-z0-9_]", "");              // Remove special characters, keep underscores

        // Ensure the ID doesn't exceed 16 characters
        if (baseAcceptButtonId.length() > 16) {
            baseAcceptButtonId = baseAcceptButtonId.substring(0, 16);
        }

        // Check for uniqueness and append counter if necessary
        String baseId = baseAcceptButtonId;
        String acceptButtonId = baseId;
        int counter = 1;

        // Each retry starts again from the 16-character base and shortens it just enough for the
        // suffix to fit. If go_to_resume_rev is taken, the next candidate is go_to_resume_re1, and
        // at counter 10 it is go_to_resume_r10.
        while (isAcceptButtonIdExists(activity, acceptButtonId)) {
            String counterStr = String.valueOf(counter);
            int maxLength = 16 - counterStr.length();
            String trimmedId = baseId.length() > maxLength ? baseId.substring(0, maxLength) : baseId;
            acceptButtonId = trimmedId + counter;
            counter++;
        }

        return acceptButtonId;
    }

    /**
     * Comparison is exact and case-sensitive, and only against ids already on this activity; ids
     * on other activities are not checked.
     */
    private boolean isAcceptButtonIdExists(Activity activity, String acceptButtonId) {
        return activity.getAcceptButtons().stream()
                .anyMatch(b -> b.getId().equals(acceptButtonId));
    }

    public String getActivityId() {
        return activityId;
    }

    public List<String> getAcceptButtonNames() {
        return acceptButtonNames;
    }

    /**
     * Pairs each generated id with the name it came from, for the reply text.
     */
    public record CreateAcceptButtonResult(String acceptButtonId, String acceptButtonName) {}
}
