/*
 * Adds named accept buttons to activities of the process held by the tool context and reports what
 * was created. The JSON payload is bound through the annotated constructor into a list of
 * activity-id and button-name pairs. execute walks the pairs in order and hands each to
 * addButtonsToSingleActivity. That method finds the activity, generates an id for each name that
 * is unique among that activity's buttons, and appends the buttons to the activity in place.
 * Per-pair results are gathered into one success section and one error section, so one bad pair
 * does not stop the others.
 */
package com.valdador.pwfl.impl.assistant.agent.transition.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.AcceptButton;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.transition.tools.dto.ActivityButtonsPair;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.IdNormalizer;
import com.valdador.pwfl.impl.util.MessageHelper;

import java.util.ArrayList;
import java.util.List;

public class CreateAcceptButtonsOnActivitiesTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.TRANSITION,
            "create_accept_buttons_on_activities",
            """
                    Creates one or more acceptance buttons on one or more activities. \
                    Buttons serve as triggers for transitions and their acceptButtonIds can be used in gateway transition conditions. Returns the created buttons grouped by activity, with their generated acceptButtonIds.\
                    """,
            "To create accept buttons on one or more activities, write " +
                    "{ " +
                    "\"activities\": [ " +
                    "{ \"activityId\": \"<id1>\", \"acceptButtonNames\": [\"Send to accounting\", \"Return to approver\"] }, " +
                    "{ \"activityId\": \"<id2>\", \"acceptButtonNames\": [\"Approve\"] } " +
                    "] }",
            CreateAcceptButtonsOnActivitiesTool.class,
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
                                "description": "The activityId of the activity to create the buttons on."
                              },
                              "acceptButtonNames": {
                                "type": "array",
                                "items": {
                                  "type": "string"
                                },
                                "description": "The names of the buttons to create e.g. 'Send to accounting', 'Return to approver'."
                              }
                            },
                            "required": [
                              "activityId",
                              "acceptButtonNames"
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
     * Pairs as received from the payload; each is processed independently and in list order.
     */
    private final List<ActivityButtonsPair> activities;

    @JsonCreator
    public CreateAcceptButtonsOnActivitiesTool(
            @JsonProperty("activities") List<ActivityButtonsPair> activities) {
        this.activities = activities;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {

        // Reports progress with a message resolved by key for the context locale before any work
        // is done.
        toolContext.getStatusService().sendStatusUpdate(
                MessageHelper.getMessage("Tworzenie_przyciskow_akceptacji", toolContext.getLocale()));

        List<String> succeses = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        // A failing pair is recorded as text and does not abort the loop, so earlier and later
        // pairs still get their buttons.
        activities.forEach(activityButtonsPair -> {
            ToolResult toolResult = addButtonsToSingleActivity(
                    toolContext,
                    activityButtonsPair.getActivityId(),
                    activityButtonsPair.getAcceptButtonNames());
            if (toolResult.success()) {
                succeses.add(toolResult.data());
            } else {
                errors.add(toolResult.data());
            }
        });

        String data = "";
        if (succeses.size() > 0) {
            // Success entries are themselves multi-line, so they are separated by blank lines;
            // error entries are single lines and are joined with plain newlines.
            data += "Successfully created accept buttons:\n" + String.join("\n\n", succeses);
        }
        if (errors.size() > 0) {
            if (!data.isEmpty()) data += "\n\n";
            data += "Errors:\n" + String.join("\n", errors);
        }

        // The call counts as failed only when nothing succeeded; with two pairs where one fails,
        // the result is success and the text carries both sections.
        if (succeses.isEmpty() && errors.size() > 0) {
            return new ToolResult(false, data);
        }

        // The fallback text is used only when the activities list is empty, since every processed
        // pair adds either a success or an error entry.
        return new ToolResult(true, data.isEmpty() ? "No activities processed." : data);
    }

    private ToolResult addButtonsToSingleActivity(ToolContext toolContext, String activityId, List<String> acceptButtonNames) {
        // A blank id or an empty name list fails just this pair; the other pairs continue.
        if (activityId == null || activityId.isBlank()
                || acceptButtonNames == null || acceptButtonNames.isEmpty()) {
            return new ToolResult(false, """
                    Error: Invalid payload. Expecting \"activityId\" and a non-empty \"acceptButtonNames\" array.""");
        }

        com.valdador.pwfl.api.workflow.process.map.Process process = toolContext.getProcess();

        // Linear search by exact id match; the first activity with that id is used.
        Activity activity = process.getActivities().stream()
                .filter(act -> act.getId().equals(activityId))
                .findFirst()
                .orElse(null);

        if (activity == null) {
            return new ToolResult(false, "Error: Activity with activityId: '" + activityId + "' doesn't exist!.");
        }

        List<CreateAcceptButtonResult> createdButtons = new ArrayList<>();
        for (String buttonName : acceptButtonNames) {
            // The id is checked against the activity's buttons as they stand now, including ones
            // added earlier in this loop.
            String acceptButtonId = generateUniqueAcceptButtonId(activity, buttonName);
            AcceptButton newAcceptButton = new AcceptButton(acceptButtonId, buttonName);
            // Adding each button before the next id is generated keeps duplicate names in one
            // request distinct: two names with the same base get the plain base first, then the
            // base with 1 appended.
            activity.getAcceptButtons().add(newAcceptButton);
            createdButtons.add(new CreateAcceptButtonResult(acceptButtonId, buttonName));
        }


        // Joins one line per created button with newlines; the empty seed is replaced by the first
        // item, so no leading newline appears.
        String formattedData = createdButtons.stream()
                .map(button -> "acceptButtonName: '" + button.acceptButtonName() +
                        "', acceptButtonId: '" + button.acceptButtonId() + "'")
                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

        return new ToolResult(true, "Successfully created " + createdButtons.size() +
                " accept buttons for activity '" + activity.getName() + "':\n" +
                formattedData);
    }

    // On collision appends a counter, trimming the base so the id stays within 16 characters
    private String generateUniqueAcceptButtonId(Activity activity, String buttonName) {
        // The base id is derived from the button name with 16 passed as the length limit; if it
        // does not collide, it is used as is.
        String baseId = IdNormalizer.normalize(buttonName, 16);
        String acceptButtonId = baseId;
        int counter = 1;
        while (isAcceptButtonIdExists(activity, acceptButtonId)) {

            String counterStr = String.valueOf(counter);
            // The suffix length shrinks the room for the base: with a 16-character base and
            // counter 1, the base is cut to 15 characters and gets '1'; at counter 10 it is cut to
            // 14 characters and gets '10'; a 7-character base is kept whole.
            int maxLength = 16 - counterStr.length();
            String trimmedId = baseId.length() > maxLength ? baseId.substring(0, maxLength) : baseId;
            acceptButtonId = trimmedId + counter;
            // Each candidate is built from the untrimmed base plus the current counter, so
            // suffixes never stack, such as '12' after '1'.
            counter++;
        }
        return acceptButtonId;
    }

    /**
     * Only ids are compared; button names may repeat freely.
     */
    private boolean isAcceptButtonIdExists(Activity activity, String acceptButtonId) {
        return activity.getAcceptButtons().stream()
                .anyMatch(b -> b.getId().equals(acceptButtonId));
    }

    public List<ActivityButtonsPair> getActivities() {
        return activities;
    }

    /**
     * Per-button pair of the generated id and the name, used only to build the result text.
     */
    public record CreateAcceptButtonResult(String acceptButtonId, String acceptButtonName) {}
}
