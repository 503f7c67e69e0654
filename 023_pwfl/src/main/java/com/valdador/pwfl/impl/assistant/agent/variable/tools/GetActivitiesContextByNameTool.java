/*
 * Looks up activities on the process map by approximate name and reports, for each match, its ID,
 * its role and the variables assigned to it with their visibility. execute first indexes all
 * process variables by ID. It then resolves each distinct requested name with FuzzyNameMatcher
 * against the process activities, collecting matches and misses separately. Each matched activity
 * is rendered by formatActivityContext, which resolves the role against the process role list and
 * hands each variable reference to formatVariableAssignment. Matched blocks come first, separated
 * by blank lines, followed by one line listing the names that matched nothing.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.api.workflow.process.map.VariableRef;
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
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GetActivitiesContextByNameTool implements Tool {

    /**
     * Registers the tool for the variable agent; the JSON schema requires an activityNames string
     * array and rejects any other property.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "get_activities_context_by_name",
            "Returns detailed context for activities found by name (fuzzy search), including their assigned variables and visibility types.",
            "To get activity context write { \"activityNames\": [\"<name of activity 1>\", \"<name of activity 2>\"] }.",
            GetActivitiesContextByNameTool.class,
            """
            {
              "type": "object",
              "properties": {
                "activityNames": {
                  "type": "array",
                  "items": {
                    "type": "string"
                  },
                  "description": "The names of the activities to get the context for."
                }
              },
              "required": [
                "activityNames"
              ],
              "additionalProperties": false
            }
            """
    );

    /**
     * Requested names as deserialized by Jackson; this is null when the property is absent, which
     * execute reports as an invalid payload.
     */
    private final List<String> activityNames;

    @JsonCreator
    public GetActivitiesContextByNameTool(@JsonProperty("activityNames") List<String> activityNames) {
        this.activityNames = activityNames;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        if (activityNames == null || activityNames.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"activityNames\" array of strings.");
        }

        var process = toolContext.getProcess();
        // The merge function keeps the first variable when two share an ID; without it
        // Collectors.toMap would throw IllegalStateException on the duplicate key.
        var variablesById = process.getVariables().stream()
                .collect(Collectors.toMap(Variable::getId, Function.identity(), (a, b) -> a));
        List<Activity> foundActivities = new ArrayList<>();
        Set<String> foundActivityIds = new HashSet<>();
        List<String> notFoundNames = new ArrayList<>();

        // The LinkedHashSet drops repeated identical names while keeping request order, so
        // ["Approve", "Approve"] is matched only once.
        for (String name : new LinkedHashSet<>(activityNames)) {
            var match = FuzzyNameMatcher.findBestMatch(name, process.getActivities(), Activity::getName);
            if (match.isPresent()) {
                var activity = match.get();
                // Different names can resolve to the same activity; add returns false the second
                // time, so each activity is listed once.
                if (foundActivityIds.add(activity.getId())) {
                    foundActivities.add(activity);
                }
            } else {
                notFoundNames.add(name);
            }
        }

        StringBuilder output = new StringBuilder();
        if (!foundActivities.isEmpty()) {
            String foundActivitiesStr = foundActivities.stream()
                    .map(activity -> formatActivityContext(activity, variablesById, process))
                    .collect(Collectors.joining("\n\n"));
            output.append(foundActivitiesStr);
        }

        if (!notFoundNames.isEmpty()) {
            if (!output.isEmpty()) {
                output.append("\n\n");
            }
            output.append("Activities not found: ").append(String.join(", ", notFoundNames));
        }

        if (output.isEmpty()) {
            return new ToolResult(true, "No activities found.");
        }

        return new ToolResult(true, output.toString());
    }

    private String formatActivityContext(Activity activity, Map<String, Variable> variablesById, com.valdador.pwfl.api.workflow.process.map.Process process) {
        // The role is looked up by ID in the process role list rather than read from the
        // activity's own role object, so the name shown is the one held in that list.
        var roleId = activity.getRole().getId();
        var role = process.getRoles().stream()
                .filter(r -> r.getId().equals(roleId))
                .findFirst()
                .orElse(null);

        String roleInfo;
        if (role != null) {
            roleInfo = "roleId: '" + role.getId() + "', roleName: '" + role.getName() + "'";
        } else {
            // A role ID with no entry in the list is still reported, flagged as not found, instead
            // of failing the whole call.
            roleInfo = "roleId: '" + roleId + "' (role not found in roles list)";
        }

        StringBuilder activityInfo = new StringBuilder();
        activityInfo.append("Activity: '").append(activity.getName())
                .append("' (ID: '").append(activity.getId())
                .append("', ").append(roleInfo).append(")");

        // Each activity block starts with one header line such as Activity: 'Check' (ID: 'chk',
        // roleId: 'r1', roleName: 'Clerk'), followed by the variable section.
        if (activity.getVariableRefs().isEmpty()) {
            activityInfo.append("\nAssigned Variables: No variables assigned to activity.");
        } else {
            String varsInfo = activity.getVariableRefs().stream()
                    .map(ref -> formatVariableAssignment(ref, variablesById))
                    .collect(Collectors.joining("\n"));
            activityInfo.append("\nAssigned Variables:\n").append(varsInfo);
        }

        return activityInfo.toString();
    }

    private String formatVariableAssignment(VariableRef variableRef, Map<String, Variable> variablesById) {
        // Visibility comes from the reference's own type, while name and data type come from the
        // indexed variable; a dangling reference still prints its ID and visibility.
        var variable = variablesById.get(variableRef.getId());
        if (variable != null) {
            return "  - Variable: '" + variable.getName() + "' (ID: '" + variable.getId() + "', Type: '" + variable.getType() + "', Visibility: '" + variableRef.getType() + "')";
        } else {
            return "  - Variable ID: '" + variableRef.getId() + "' (Not found in variables list, Visibility: '" + variableRef.getType() + "')";
        }
    }

    public List<String> getActivityNames() {
        return activityNames;
    }
}
