/*
 * Reassigns existing process activities to other existing roles, working from a batch of
 * activityId/roleId pairs that Jackson binds into the assignments list. execute walks the pairs in
 * order against the Process taken from the ToolContext and records exactly one success or one
 * error for each pair. Each successful pair changes the matching activity in place. The two lists
 * are then rendered into one text report. The result is flagged successful when at least one
 * reassignment happened, even if other pairs failed.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Role;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.StringUtils;
import lombok.Getter;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@Getter
public class AssignRolesToActivitiesTool implements Tool {
        /**
         * The schema requires both ids in every item and forbids extra properties; execute still
         * repeats its own null and blank checks rather than relying on it.
         */
        public static final ToolDefinition DEFINITION = new ToolDefinition(
                        AgentType.VARIABLE,
                        "assign_roles_to_activities",
                        "Reassigns one or more existing activities to a different existing role. Both the activity and the role must already exist. Returns the results of the reassignment.",
                        "To assign roles to activities, write { \"assignments\": [ { \"activityId\": \"<id>\", \"roleId\": \"<id>\" } ] }. Both the activity and the role must already exist.",
                        AssignRolesToActivitiesTool.class,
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
                                            "description": "The activityId of the activity whose role should be changed."
                                          },
                                          "roleId": {
                                            "type": "string",
                                            "description": "The roleId of the existing role to assign the activity to."
                                          }
                                        },
                                        "required": [
                                          "activityId",
                                          "roleId"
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
                                """);

        /**
         * Bound from the JSON payload in request order; it may be null or empty, and execute
         * rejects both before touching the process.
         */
        private final List<RoleAssignment> assignments;

        @JsonCreator
        public AssignRolesToActivitiesTool(
                        @JsonProperty("assignments") List<RoleAssignment> assignments) {
                this.assignments = assignments;
        }

        @Override
        public ToolResult execute(ToolContext toolContext) {
                // Rejects the whole call before any change, so a missing or empty array never
                // reaches the loop and no partial report is built.
                if (assignments == null || assignments.isEmpty()) {
                        return new ToolResult(false,
                                        "Error: Invalid payload. Expecting an object with a non-empty \"assignments\" array of { activityId, roleId }.");
                }

                // Fully qualified because the simple name Process would resolve to
                // java.lang.Process, which every Java file imports implicitly.
                com.valdador.pwfl.api.workflow.process.map.Process process = toolContext.getProcess();
                List<AssignmentSuccess> successes = new ArrayList<>();
                List<String> errors = new ArrayList<>();

                // Each pair goes through a fixed order of checks: blank ids, unknown activity,
                // unknown role, then same role. The first check that fails adds one error and
                // moves on, so a pair with both ids unknown reports only the activity. Pairs are
                // independent: with A1 on R1, the pairs A1->R2 then A1->R3 move it twice and leave
                // it on R3, while A1->R2 given twice gives one success and one already-assigned
                // error.
                for (RoleAssignment assignment : assignments) {
                        String activityId = assignment.getActivityId();
                        String roleId = assignment.getRoleId();

                        // Only this pair is rejected; the message echoes the received values, so a
                        // null id shows as 'null'.
                        if (StringUtils.isBlank(activityId) || StringUtils.isBlank(roleId)) {
                                errors.add("Both 'activityId' and 'roleId' are required. Received: activityId='"
                                                + activityId + "', roleId='" + roleId + "'.");
                                continue;
                        }

                        // Exact, case-sensitive id match through String.equals; the first activity
                        // with that id is used.
                        Optional<Activity> activityOpt = process.getActivities().stream()
                                        .filter(existingActivity -> existingActivity.getId().equals(activityId))
                                        .findFirst();
                        if (activityOpt.isEmpty()) {
                                errors.add("Activity '" + activityId + "' not found.");
                                continue;
                        }

                        // The found Role only proves that the roleId exists; the update below
                        // writes the id string, not this object.
                        Role role = process.getRoles().stream()
                                        .filter(exisitingRole -> exisitingRole.getId().equals(roleId))
                                        .findFirst()
                                        .orElse(null);
                        if (role == null) {
                                errors.add("Role '" + roleId + "' not found.");
                                continue;
                        }

                        Activity activity = activityOpt.get();
                        String currentRoleId = activity.getRole().getId();
                        // A pair that would leave the activity unchanged counts as an error, not a
                        // success, so it cannot by itself make the result successful.
                        if (currentRoleId.equals(roleId)) {
                                errors.add("Activity '" + activityId + "' is already assigned to role '" + roleId
                                                + "'.");
                                continue;
                        }

                        // Changes the id on the role object the activity already holds instead of
                        // attaching the looked-up Role; currentRoleId was read beforehand so the
                        // report can show the move.
                        activity.getRole().setId(roleId);
                        successes.add(new AssignmentSuccess(activityId, currentRoleId, roleId));
                }

                List<String> parts = new ArrayList<>();
                if (!successes.isEmpty()) {
                        // reduce with an empty identity joins items with newlines and no leading
                        // separator, so each success becomes its own line, such as "activityId: A1
                        // moved from roleId 'R1' to roleId 'R2'".
                        String lines = successes.stream()
                                        .map(success -> "activityId: " + success.activityId() + " moved from roleId '"
                                                        + success.oldRoleId() + "' to roleId '" + success.newRoleId()
                                                        + "'")
                                        .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
                        parts.add("Assigned roles to activities:\n" + lines);
                }
                if (!errors.isEmpty()) {
                        parts.add("Errors:\n" + String.join("\n", errors));
                }

                // Sections are separated by a blank line; with one success and one unknown role
                // the text is the success section, an empty line, then "Errors:" and "Role 'R9'
                // not found.".
                String data = String.join("\n\n", parts);

                // True only when at least one activity actually moved; a call where every pair
                // failed returns false with the errors as its text.
                return new ToolResult(!successes.isEmpty(),
                                data.isEmpty() ? "No role assignments performed." : data);
        }

        private record AssignmentSuccess(String activityId, String oldRoleId, String newRoleId) {
        }

        @Getter
        public static class RoleAssignment {

                @JsonProperty(required = true)
                private String activityId;
                @JsonProperty(required = true)
                private String roleId;

                @JsonProperty(required = true)
                public void setActivityId(String activityId) {
                        this.activityId = activityId;
                }

                @JsonProperty(required = true)
                public void setRoleId(String roleId) {
                        this.roleId = roleId;
                }

                @ConstructorProperties({ "activityId", "roleId" })
                public RoleAssignment(String activityId, String roleId) {
                        this.activityId = activityId;
                        this.roleId = roleId;
                }

                public RoleAssignment() {
                }
        }
}
