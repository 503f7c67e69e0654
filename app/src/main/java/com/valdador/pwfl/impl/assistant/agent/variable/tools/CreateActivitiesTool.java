/*
 * ToolRegistry builds this tool from a call's arguments with Jackson, which fills the activities
 * list. execute checks each entry in turn and, for each valid one, adds an activity with an XOR
 * join and the given role to the context's process. The id is taken from the name and kept unique
 * with a numeric suffix. Successes and errors are gathered into one text, and the result counts as
 * a success when at least one activity was created.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.JoinType;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.RoleRef;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.IdNormalizer;

import java.util.ArrayList;
import java.util.List;

/**
 * create_activities, which the variable agent's prompt names: adds activities, each in an existing
 * role.
 */
public class CreateActivitiesTool implements Tool {

    /**
     * Registered under the VARIABLE agent type. The schema requires both fields on every item and
     * allows no others.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "create_activities",
        "Creates one or more new activities in the process map, each in an existing role. " +
        "ActivityId is generated automatically based on each activityName. " +
        "Returns confirmation with the created activities and their generated activityIds.",
        "To create activities write { \"activities\": [{ \"activityName\": \"<name>\", \"roleId\": \"<id of an existing role>\" }] }.",
        CreateActivitiesTool.class,
        """
        {
          "type": "object",
          "properties": {
            "activities": {
              "type": "array",
              "items": {
                "type": "object",
                "properties": {
                  "activityName": { "type": "string", "description": "Name of the activity in Title Case, nominative case." },
                  "roleId": { "type": "string", "description": "Id of the existing role that performs the activity." }
                },
                "required": ["activityName", "roleId"],
                "additionalProperties": false
              }
            }
          },
          "required": ["activities"],
          "additionalProperties": false
        }
        """
    );

    private final List<ActivityToCreate> activities;

    @JsonCreator
    public CreateActivitiesTool(@JsonProperty("activities") List<ActivityToCreate> activities) {
        this.activities = activities;
    }

    @Override
    public ToolResult execute(ToolContext ctx) {
        // activities is null when the arguments have no "activities" key, since the registry
        // ignores unknown properties. An empty or missing list fails the whole call before any
        // entry is looked at.
        if (activities == null || activities.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"activities\" array.");
        }
        Process process = ctx.getProcess();
        List<String> created = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Entries run in order, and each new activity is added before the next id is chosen. Two
        // entries with the same name therefore get different ids, such as "review" and "review1".
        for (ActivityToCreate activityToCreate : activities) {
            String name = activityToCreate.activityName();
            String roleId = activityToCreate.roleId();
            if (name == null || name.isBlank()) {
                errors.add("Activity without activityName skipped.");
                continue;
            }
            // Roles are compared by exact id, and a null roleId matches no role, so that entry is
            // reported and skipped.
            if (process.getRoles().stream().noneMatch(role -> role.getId().equals(roleId))) {
                errors.add("Role with roleId: '" + roleId + "' doesn't exist, activity '" + name + "' not created.");
                continue;
            }
            String activityId = generateUniqueActivityId(process, name);
            process.getActivities().add(new Activity(activityId, name, JoinType.XOR, new RoleRef(roleId)));
            created.add("activityId: " + activityId + ", activityName: '" + name + "', roleId: " + roleId);
        }
        // With one entry created and one rejected, the text is "Successfully created 1
        // activities:" and the created line, then "Errors:" and the error line. When every entry
        // fails, only the Errors section remains and the result is false.
        String data = created.isEmpty() ? "" : "Successfully created " + created.size() + " activities:\n" + String.join("\n", created);
        if (!errors.isEmpty()) {
            data += (data.isEmpty() ? "" : "\n") + "Errors:\n" + String.join("\n", errors);
        }
        return new ToolResult(!created.isEmpty(), data);
    }

    private String generateUniqueActivityId(Process process, String activityName) {
        // The suffix loop keeps ids within the same 16 characters passed to normalize here.
        String baseId = IdNormalizer.normalize(activityName, 16);
        String activityId = baseId;
        // Each attempt trims the original base, not the previous try, to make room for the
        // counter. For example, a taken 16-character base becomes its first 15 characters plus
        // "1", and at counter 10 its first 14 plus "10"; a short taken base such as "review"
        // becomes "review1".
        for (int counter = 1; isTaken(process, activityId); counter++) {
            String counterStr = String.valueOf(counter);
            activityId = baseId.substring(0, Math.min(baseId.length(), 16 - counterStr.length())) + counterStr;
        }
        return activityId;
    }

    private boolean isTaken(Process process, String activityId) {
        // Scans all activities on every attempt, including the ones added earlier in this call.
        return process.getActivities().stream().anyMatch(activity -> activity.getId().equals(activityId));
    }

    /**
     * Bound by Jackson from each array item; a missing field comes through as null and is checked
     * in execute.
     */
    public record ActivityToCreate(@JsonProperty("activityName") String activityName, @JsonProperty("roleId") String roleId) {
    }
}
