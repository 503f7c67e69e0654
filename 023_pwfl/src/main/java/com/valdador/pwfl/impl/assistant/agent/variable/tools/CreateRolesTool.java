/*
 * Adds roles to the process map held by the tool context, one per requested name, and reports them
 * back as text. Jackson builds the tool from the "roleNames" JSON array through the annotated
 * constructor. execute then derives each roleId from the name via IdNormalizer with a 16-character
 * budget, appending a counter while the id clashes with a role already in the process. Each new
 * role is appended to the process before the next name is handled, so the clash check also sees
 * roles created earlier in the same call.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.Role;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.IdNormalizer;
import lombok.AllArgsConstructor;

import java.util.ArrayList;
import java.util.List;

public class CreateRolesTool implements Tool {


    /**
     * Description handed to the assistant: agent type, tool name, text, usage hint, the class to
     * deserialize into, and a JSON schema requiring a "roleNames" string array with no other
     * properties.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "create_roles",
        "Creates one or more new roles (participants) in the process map. " +
        "RoleId is generated automatically based on each roleName. " +
        "Returns confirmation with the created roles and their generated roleIds.",
        "To create roles write { \"roleNames\": [\"<name of role 1>\", \"<name of role 2>\"] }. " +
        "Names must be provided in Title Case, nominative case, e.g. \"Accountant\", \"Approver\", \"User1\".",
        CreateRolesTool.class,
        """
        {
          "type": "object",
          "properties": {
            "roleNames": {
              "type": "array",
              "description": "Names of the roles to create. Names must be provided in Title Case, nominative case, e.g. 'Accountant', 'Approver', 'User1'.",
              "items": { "type": "string" }
            }
          },
          "required": ["roleNames"],
          "additionalProperties": false
        }
        """
    );


    private final List<String> roleNames;

    @JsonCreator
    public CreateRolesTool(@JsonProperty("roleNames") List<String> roleNames) {
        this.roleNames = roleNames;
    }

    @Override
    public ToolResult execute(ToolContext ctx) {
        // A missing or empty list fails the call before the process is touched.
        if (roleNames == null || roleNames.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"roleNames\" array of strings.");
        }

        Process process = ctx.getProcess();

        List<Role> createdRoles = new ArrayList<>();
        for (String roleName : roleNames) {
            // Generate unique roleId
            String roleId = generateUniqueRoleId(process, roleName);

            Role newRole = new Role(roleId, roleName);
            process.getRoles().add(newRole);
            createdRoles.add(newRole);
        }

        // Joins one line per created role with newlines; the empty-accumulator check keeps a
        // newline off the front of the first entry.
        String formattedData = createdRoles.stream()
                .map(role -> "roleId: " + role.getId() + ", roleName: '" + role.getName() + "'")
                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

        return new ToolResult(true, "Successfully created " + createdRoles.size() + " roles:\n" + formattedData);
    }

    /**
     * Starts from the normalized name and, while any role already uses the candidate, tries the
     * base trimmed to leave room for the counter, then the counter. A 16-character base gives its
     * first 15 characters plus "1", and later its first 14 plus "10". A shorter base keeps its
     * full length, so a clashing "approver" yields "approver1", then "approver2". Two identical
     * names in one request therefore get distinct ids.
     */
    private String generateUniqueRoleId(Process process, String roleName) {
        String baseId = IdNormalizer.normalize(roleName, 16);
        FinalIdWrapper roleId = new FinalIdWrapper(baseId);
        int counter = 1;
        while (process.getRoles().stream().anyMatch(r -> r.getId().equals(roleId.getId()))) {
            String counterStr = String.valueOf(counter);
            String trimmedId = baseId.substring(0, Math.min(baseId.length(), Math.max(0, 16 - counterStr.length())));
            roleId.setId(trimmedId + counter);
            counter++;
        }

        return roleId.getId();
    }

    public List<String> getRoleNames() {
        return roleNames;
    }

    // Mutable holder so the lambda above can see the current candidate id
    @AllArgsConstructor
    private class FinalIdWrapper {
        String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
