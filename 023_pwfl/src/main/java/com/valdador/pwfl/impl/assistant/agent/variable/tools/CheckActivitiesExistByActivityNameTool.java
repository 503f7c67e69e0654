/*
 * Resolves a list of free-text activity names to activities of the current process by fuzzy
 * matching, so that the caller gets activityIds. execute drops duplicate names while keeping
 * first-seen order and asks FuzzyNameMatcher for the best match of each name among the process
 * activities. It reports the activities found and the names left unmatched as text. Once the
 * payload is non-empty the result is always marked successful, including when nothing matched.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.FuzzyNameMatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class CheckActivitiesExistByActivityNameTool implements Tool {
        public static final ToolDefinition DEFINITION = new ToolDefinition(
                AgentType.VARIABLE,
                "check_activities_exist_by_activityName",
                "Finds activities by a list of provided names using fuzzy search. Returns the activities found with their activityIds.",
                "To find activities write { \"activityNames\": [\"<name of activity 1>\", \"<name of activity 2>\"] }.",
                CheckActivitiesExistByActivityNameTool.class,
                "{\n" +
                        "  \"type\": \"object\",\n" +
                        "  \"properties\": {\n" +
                        "    \"activityNames\": {\n" +
                        "      \"type\": \"array\",\n" +
                        "      \"items\": {\n" +
                        "        \"type\": \"string\"\n" +
                        "      },\n" +
                        "      \"description\": \"The names of the activities to check.\"\n" +
                        "    }\n" +
                        "  },\n" +
                        "  \"required\": [\n" +
                        "    \"activityNames\"\n" +
                        "  ],\n" +
                        "  \"additionalProperties\": false\n" +
                        "}\n");

    private final List<String> activityNames;

    @JsonCreator
    public CheckActivitiesExistByActivityNameTool(
            @JsonProperty("activityNames") List<String> activityNames) {
        this.activityNames = activityNames;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // Only an absent or empty list fails the call; every other outcome below returns true.
        if (this.activityNames == null || this.activityNames.isEmpty()) {
            return new ToolResult(false,
                    "Error: Invalid payload. Expecting an object with a non-empty \"activityNames\" array of strings.");
        }

        // Fully qualified so that it does not resolve to the implicitly imported
        // java.lang.Process.
        com.valdador.pwfl.api.workflow.process.map.Process process = toolContext.getProcess();
        List<FoundActivity> foundActivities = new ArrayList<>();
        // Tracks the ids already reported, so two names that resolve to the same activity list it
        // once; the second name then appears in neither section.
        Set<String> foundActivityIds = new HashSet<>();
        List<String> notFoundNames = new ArrayList<>();

        // Drops exact duplicate strings and keeps first-seen order, so ["Review", "Approve",
        // "Review"] is processed as Review then Approve; names that differ only in case or spacing
        // stay separate.
        Set<String> uniqueNames = new LinkedHashSet<>(this.activityNames);

        for (String name : uniqueNames) {
            // Yields the best match among all activities of the process, or empty when
            // FuzzyNameMatcher returns no match for this name.
            Optional<Activity> match = FuzzyNameMatcher.findBestMatch(name, process.getActivities(), Activity::getName);
            if (match.isPresent()) {
                Activity activity = match.get();
                if (foundActivityIds.add(activity.getId())) {
                    foundActivities.add(new FoundActivity(activity.getId(), activity.getName()));
                }
            } else {
                notFoundNames.add(name);
            }
        }

        String data = "";
        if (!foundActivities.isEmpty()) {
            String formattedFound = foundActivities.stream()
                    .map(a -> "activityId: " + a.activityId() + ", activityName: '" + a.activityName() + "'")
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
            data += "Found activities:\n" + formattedFound;
        }

        if (!notFoundNames.isEmpty()) {
            // A single newline separates the found section from the not-found line.
            if (!data.isEmpty())
                data += "\n";
            data += "Activities not found for names: " + String.join(", ", notFoundNames) +
                    ". Probably they doesn't exsist in the process map.";
        }

        // When nothing matched, notFoundNames holds every unique name, so this message replaces
        // data and lists them all; the flag stays true, so callers must read the text to tell a
        // miss from a hit.
        if (foundActivities.isEmpty()) {
            return new ToolResult(true,
                    "No activities found for the given names: " + String.join(", ", notFoundNames) +
                            ". Probably they doesn't exsist in the process map.");
        }

        // Reached with at least one activity found; the text may still end with the not-found
        // line.
        return new ToolResult(true, data);
    }

    public record FoundActivity(String activityId, String activityName) {
    }

    public List<String> getActivityNames() {
        return activityNames;
    }
}
