/*
 * Removes roles from the process map by id and, with them, every activity whose role is one of the
 * removed roles. execute dedupes the requested ids and splits them into ids that match an existing
 * role and ids that don't. It collects the activities on matched roles, hands their ids to
 * ActivityDeletionCleanup and only then drops the roles. The response lists the deleted roles, the
 * cascaded activities and any unknown ids; the call fails only when no requested id matched.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.Role;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.variable.tools.util.ActivityDeletionCleanup;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DeleteRolesTool implements Tool {


    /**
     * Schema for the assistant: a required "roleIds" string array and no other properties.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "delete_roles",
        "Deletes one or more roles from the process map. " +
        "Deleting a role also deletes ALL activities assigned to that role, and cleans up every transition that points to or from those activities. " +
        "Returns the deleted roleIds together with the removed activityIds.",
        "To delete roles write { \"roleIds\": [\"<id1>\", \"<id2>\"] }.",
        DeleteRolesTool.class,
        """
        {
          "type": "object",
          "properties": {
            "roleIds": {
              "type": "array",
              "items": {
                "type": "string"
              },
              "description": "The roleIds of the roles to delete."
            }
          },
          "required": [
            "roleIds"
          ],
          "additionalProperties": false
        }
        """
    );


    private final List<String> roleIds;


    @JsonCreator
    public DeleteRolesTool(@JsonProperty("roleIds") List<String> roleIds) {
        this.roleIds = roleIds;
    }

    @Override
    public ToolResult execute(ToolContext ctx) {
        if (roleIds == null || roleIds.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"roleIds\" array of strings.");
        }

        Process process = ctx.getProcess();
        // Copying into a set folds duplicate ids, so an id sent twice is deleted and reported
        // once; reports then follow set iteration order, not request order.
        Set<String> idsToDelete = new HashSet<>(roleIds);
        // Snapshot of the current role ids, taken before any removal and used to classify each
        // requested id.
        Set<String> existingRoleIds = process.getRoles().stream()
                .map(Role::getId)
                .collect(Collectors.toSet());

        Set<String> deletedRoleIds = new HashSet<>();
        Set<String> notFoundRoleIds = new HashSet<>();

        for (String id : idsToDelete) {
            if (existingRoleIds.contains(id)) {
                deletedRoleIds.add(id);
            } else {
                notFoundRoleIds.add(id);
            }
        }

        List<RemovedActivity> removedActivities = new ArrayList<>();
        if (!deletedRoleIds.isEmpty()) {
            // Records id, name and role of each affected activity before removal, since the
            // response needs them after the activities are gone.
            for (Activity activity : process.getActivities()) {
                if (deletedRoleIds.contains(activity.getRole().getId())) {
                    removedActivities.add(new RemovedActivity(activity.getId(), activity.getName(), activity.getRole().getId()));
                }
            }

            Set<String> removedActivityIds = removedActivities.stream()
                    .map(RemovedActivity::activityId)
                    .collect(Collectors.toSet());
            // Activities go first, using the ids collected above, and only afterwards are the
            // roles they pointed to removed from the process.
            ActivityDeletionCleanup.removeActivities(process, removedActivityIds);

            process.getRoles().removeIf(r -> deletedRoleIds.contains(r.getId()));
        }

        String data = "";
        if (!deletedRoleIds.isEmpty()) {
            data += "Successfully deleted roles with roleIds: " + String.join(", ", deletedRoleIds) + ".";

            if (!removedActivities.isEmpty()) {
                String formattedRemoved = removedActivities.stream()
                        .map(a -> "activityId: " + a.activityId() + ", activityName: '" + a.activityName() + "' (was on roleId: " + a.roleId() + ")")
                        .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
                data += "\nCascade: removed " + removedActivities.size()
                        + " activities that belonged to the deleted roles (all transitions pointing to/from them were also cleaned up):\n"
                        + formattedRemoved;
            } else {
                data += "\nCascade: no activities were assigned to the deleted roles.";
            }
        }

        // Unknown ids go on their own line after the deleted-roles section.
        if (!notFoundRoleIds.isEmpty()) {
            if (!data.isEmpty()) {
                data += "\n";
            }
            data += "Roles with the following roleIds were not found: " + String.join(", ", notFoundRoleIds) + ".";
        }

        // When nothing matched, the text built above is replaced by a failure listing every
        // requested id, since all of them ended up in notFoundRoleIds. With ["a","b"] where only
        // "a" exists, the call succeeds and still reports "b" as not found.
        if (deletedRoleIds.isEmpty()) {
            return new ToolResult(false, "No roles deleted. Roles with the following roleIds were not found: " + String.join(", ", notFoundRoleIds) + ".");
        }

        return new ToolResult(true, data);
    }


    public List<String> getRoleIds() {
        return roleIds;
    }

    /**
     * Snapshot of one cascaded activity, kept for the response text.
     */
    private record RemovedActivity(String activityId, String activityName, String roleId) {}

}
