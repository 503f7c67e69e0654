/*
 * Lists every role on the process map, numbered from 1, and under each role the activities whose
 * role ID equals that role's ID. Activities are found by scanning all process activities once per
 * role, so an activity whose role ID matches no listed role appears nowhere in the output.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Role;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;

import java.util.ArrayList;
import java.util.List;

public class GetAllRolesTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "get_all_roles",
            "Returns all roles currently on the process map together with the activities assigned to each role (activityId + activityName).",
            "To get all roles write {}.",
            GetAllRolesTool.class
    );

    @JsonCreator
    public GetAllRolesTool() {
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        var process = toolContext.getProcess();

        // An empty role list returns a success result with a message, not an error.
        if (process.getRoles().isEmpty()) {
            return new ToolResult(true, "No roles have been added yet on the process map.");
        }

        List<String> formattedRoles = new ArrayList<>();
        int idx = 1;
        for (Role role : process.getRoles()) {
            List<Activity> assignedActivities = process.getActivities().stream()
                    .filter(activity -> activity.getRole().getId().equals(role.getId()))
                    .toList();

            String activitiesInfo;
            if (assignedActivities.isEmpty()) {
                activitiesInfo = "  Assigned activities: none.";
            } else {
                // The reduce joins the lines with newlines, the empty seed only standing in before
                // the first item; the result matches Collectors.joining("\n").
                String formattedActivities = assignedActivities.stream()
                        .map(activity -> "    - activityId: " + activity.getId() + ", activityName: '" + activity.getName() + "'")
                        .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
                activitiesInfo = "  Assigned activities:\n" + formattedActivities;
            }

            // Each entry reads like 1. roleId: r1, roleName: 'Clerk' followed by its activity
            // lines, and entries are joined by single newlines.
            formattedRoles.add(idx + ". roleId: " + role.getId()
                    + ", roleName: '" + role.getName() + "'\n"
                    + activitiesInfo);
            idx++;
        }

        String formattedData = String.join("\n", formattedRoles);
        return new ToolResult(true, "Successfully retrieved all roles:\n" + formattedData);
    }
}
