/*
 * Renames process roles in two passes over the request. The first pass checks every entry and
 * reserves a new, unique role id for each valid one in a map from old id to new id. The second
 * pass runs only if no entry failed: it sets each role's name and id and rewrites the role id on
 * the activities that used the old one. A single bad entry therefore leaves the process untouched,
 * and the result then lists only the errors.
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
import com.valdador.pwfl.impl.util.IdNormalizer;
import com.valdador.pwfl.impl.util.StringUtils;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class UpdateRolesTool implements Tool {

    /**
     * Registers the tool for the variable agent as update_roles, with a JSON schema that requires
     * a roles array whose items carry exactly roleId and newRoleName.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "update_roles",
            "Renames one or more roles. A new roleId is generated from each new name and propagated to all activities assigned to that role. Returns the updated roles.",
            "To update roles, write { \"roles\": [ { \"roleId\": \"<id to update>\", \"newRoleName\": \"<new name>\" } ] }. Provide newRoleName in Title Case, nominative case.",
            UpdateRolesTool.class,
            "{\n  \"type\": \"object\",\n  \"properties\": {\n    \"roles\": {\n      \"type\": \"array\",\n      \"items\": {\n        \"type\": \"object\",\n        \"properties\": {\n          \"roleId\": {\n            \"type\": \"string\",\n            \"description\": \"The roleId of the role to update.\"\n          },\n          \"newRoleName\": {\n            \"type\": \"string\",\n            \"description\": \"The new role name in Title Case, nominative case.\"\n          }\n        },\n        \"required\": [\n          \"roleId\",\n          \"newRoleName\"\n        ],\n        \"additionalProperties\": false\n      }\n    }\n  },\n  \"required\": [\n    \"roles\"\n  ],\n  \"additionalProperties\": false\n}\n"
    );

    /**
     * Null when the "roles" property is absent; execute rejects a null list and an empty list
     * alike.
     */
    private final List<RoleNameUpdate> roles;

    @JsonCreator
    public UpdateRolesTool(@JsonProperty("roles") List<RoleNameUpdate> roles) {
        this.roles = roles;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        if (roles == null || roles.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"roles\" array.");
        }
        var process = toolContext.getProcess();
        List<RoleNameUpdateResult> updatedRoles = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        // Filled in the first pass and read in the second; generateUniqueRoleId also checks its
        // values, so two roles renamed in one call get different ids.
        Map<String, String> idChanges = new HashMap<>();

        // Entries that fail are recorded and skipped without reserving an id.
        for (RoleNameUpdate roleUpdate : roles) {
            Role role = process.getRoles().stream()
                    .filter(r -> r.getId().equals(roleUpdate.getRoleId()))
                    .findFirst()
                    .orElse(null);

            if (role == null) {
                errors.add("Error: Role with roleId: '" + roleUpdate.getRoleId() + "' doesn't exist!");
                continue;
            }

            if (StringUtils.isBlank(roleUpdate.getNewRoleName())) {
                errors.add("Error: newRoleName is required for roleId: '" + roleUpdate.getRoleId() + "'.");
                continue;
            }

            // Ids still held by roles that this call will rename count as taken, since no role
            // changes before the second pass; swapping the names of two roles therefore yields
            // suffixed ids.
            String newRoleId = generateUniqueRoleId(process, roleUpdate.getNewRoleName(), role.getId(), idChanges);
            // putIfAbsent keeps the first id reserved for a role, so a repeated roleId does not
            // replace it.
            idChanges.putIfAbsent(role.getId(), newRoleId);
        }

        if (errors.isEmpty()) {
            for (RoleNameUpdate roleUpdate : roles) {
                // This lookup sees ids already changed earlier in this loop, so a repeated roleId
                // whose role has moved to another id is not found and is skipped.
                Optional<Role> roleOpt = process.getRoles().stream()
                        .filter(r -> r.getId().equals(roleUpdate.getRoleId()))
                        .findFirst();
                
                if (roleOpt.isEmpty()) {
                    continue;
                }
                
                Role role = roleOpt.get();
                String oldRoleId = role.getId();
                String newRoleId = idChanges.get(oldRoleId);

                role.setName(roleUpdate.getNewRoleName());
                role.setId(newRoleId);

                int activitiesUpdatedCount = 0;
                // Activities match on the id of their own role reference; only that id is
                // rewritten, and the count goes into the result message.
                for (Activity activity : process.getActivities()) {
                    if (activity.getRole().getId().equals(oldRoleId)) {
                        activity.getRole().setId(newRoleId);
                        activitiesUpdatedCount++;
                    }
                }

                updatedRoles.add(new RoleNameUpdateResult(oldRoleId, newRoleId, roleUpdate.getNewRoleName(), activitiesUpdatedCount));
            }
        }

        String data = "";
        if (!updatedRoles.isEmpty()) {
            String formattedUpdated = updatedRoles.stream()
                    .map(u -> "Role updated. Old roleId: '" + u.oldRoleId() + "', New roleName: '" + u.newRoleName() + "', New roleId: '" + u.newRoleId() + "'. Updated " + u.activitiesUpdatedCount() + " activity assignment(s).")
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
            data += "Successfully updated " + updatedRoles.size() + " roles:\n" + formattedUpdated;
        }

        if (!errors.isEmpty()) {
            if (!data.isEmpty()) data += "\n\n";
            data += "Encountered errors:\n" + String.join("\n", errors);
        }

        // Success means at least one role was renamed, which happens only when no errors were
        // collected.
        return new ToolResult(!updatedRoles.isEmpty(), data.isEmpty() ? "No roles were updated." : data);
    }

    /**
     * Builds a base id from the new name through IdNormalizer.normalize with 16, then appends a
     * counter from 1 upward until the candidate matches no other role's id and no id already
     * reserved in idChanges. The role's own current id is not counted as taken, so a name that
     * normalizes to that id keeps it. Example: if a 16-character base such as abcdefghijklmnop is
     * taken, counter 1 leaves room for 15 characters and gives abcdefghijklmno1, and counter 10
     * leaves 14 and gives abcdefghijklmn10.
     */
    private String generateUniqueRoleId(com.valdador.pwfl.api.workflow.process.map.Process process, String roleName, String currentRoleId, Map<String, String> idChanges) {
        String baseId = IdNormalizer.normalize(roleName, 16);
        String newRoleId = baseId;
        int counter = 1;
        while (true) {
            final String currentId = newRoleId;
            boolean isIdTaken = process.getRoles().stream().anyMatch(r -> r.getId().equals(currentId) && !r.getId().equals(currentRoleId)) ||
                                idChanges.values().stream().anyMatch(id -> id.equals(currentId));
            if (!isIdTaken) {
                break;
            }
            // Shorten the base so that base plus counter stays within 16 characters
            String counterStr = String.valueOf(counter);
            int maxLength = 16 - counterStr.length();
            String trimmedId = (baseId.length() > maxLength) ? baseId.substring(0, maxLength) : baseId;
            newRoleId = trimmedId + counter;
            counter++;
        }
        return newRoleId;
    }

    public List<RoleNameUpdate> getRoles() {
        return roles;
    }

    /**
     * One request entry; execute rejects it when its roleId matches no role or its newRoleName is
     * blank.
     */
    public static class RoleNameUpdate {

        @JsonProperty(required = true)
        private String roleId;
        @JsonProperty(required = true)
        private String newRoleName;

        public String getRoleId() {
            return roleId;
        }

        public String getNewRoleName() {
            return newRoleName;
        }

        @JsonProperty(required = true)
        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        @JsonProperty(required = true)
        public void setNewRoleName(String newRoleName) {
            this.newRoleName = newRoleName;
        }

        @ConstructorProperties({"roleId", "newRoleName"})
        public RoleNameUpdate(String roleId, String newRoleName) {
            this.roleId = roleId;
            this.newRoleName = newRoleName;
        }

        public RoleNameUpdate() {
        }
    }

    /**
     * Outcome of one applied rename, used only to build the result message.
     */
    private record RoleNameUpdateResult(String oldRoleId, String newRoleId, String newRoleName, int activitiesUpdatedCount) {
    }
}
