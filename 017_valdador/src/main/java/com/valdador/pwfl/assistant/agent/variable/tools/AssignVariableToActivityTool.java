/*
 * Applies a batch of variable-to-activity assignments directly to the process held by the tool
 * context, appending references to each target activity's variable list. The payload is a list of
 * ToActivity entries, each naming one activity and the VariableRef entries to attach. execute
 * walks them in order, finds the activity and each variable in the process by id, and records one
 * AssignmentResult per requested variable. Entries lacking an activity id or variables are skipped
 * without any result. The results are flattened into a newline-separated text report, and the call
 * counts as successful when at least one assignment succeeded.
 */
package com.valdador.pwfl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.util.MessageHelper;
import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.Variable;
import com.valdador.pwfl.workflow.process.map.VariableRefType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AssignVariableToActivityTool implements Tool {

    /**
     * Registers the tool for the VARIABLE agent with its name, a description of what it returns
     * and the payload format callers must write; the class literal ties the definition to this
     * implementation.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "assign_variable_to_activity",
        """
            Assigns one or more variables to one or more activities with a specific visibility type. \
            Returns a list of assignment results in the following format: { "assignments": [ { "activityId": "<id>", "variableId": "<id>", "visibilityType": "<type>", "status": "success|failed", "message": "<message>" } ] }""",
        """
            To assign variables to activities, write { "assignments": [{ "activityId": "<id>", "variables": [{ "variableId": "<id>", "visibilityType": "<type>" }] }] }. \
            Allowed visibility types are 'UPDATE', 'VIEW', 'HIDDEN'.
            Visibility types description:
            - UPDATE: makes variable editable and visible
            - VIEW: makes variable not editable and visible
            - HIDDEN: makes variable editable and not visible
            DEFAULT VISIBILITY TYPE IS 'UPDATE'""",
        AssignVariableToActivityTool.class);

    /**
     * Deserialized payload, kept as given; execute rejects it when null or empty but tolerates
     * incomplete entries inside it.
     */
    private final List<ToActivity> assignments;
    
    @JsonCreator
    public AssignVariableToActivityTool(@JsonProperty("assignments") List<ToActivity> assignments) {
        this.assignments = assignments;
    }
    
    @Override
    public ToolResult execute(ToolContext toolContext) {

        // The status message goes out before validation, so it is sent even for a payload that is
        // then rejected.
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Przypisywanie_zmiennych_do_zadan", toolContext.getLocale()));

        if(this.assignments == null || this.assignments.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"assignments\" array.");
        }

        Process process = toolContext.getProcess();
        List<AssignmentResult> results = new ArrayList<>();

        for (ToActivity assignment : this.assignments) {
            String activityId = assignment.getActivityId();
            List<VariableRef> variableRefs = assignment.getVariables();

            // Such entries yield no AssignmentResult at all, so a payload made only of them ends
            // with an empty report and a failed result.
            if (activityId == null || activityId.isBlank() || variableRefs == null || variableRefs.isEmpty()) {
                continue;
            }

            Optional<Activity> activityOpt = process.getActivities().stream()
                .filter(act -> act.getId().equals(activityId))
                .findFirst();

            if (activityOpt.isEmpty()) {
                // If activity doesn't exist, fail all its specified variable assignments
                for (VariableRef variableData : variableRefs) {
                    // The reported visibility falls back to UPDATE here too, matching the default
                    // applied to real assignments below.
                    results.add(new AssignmentResult(
                        activityId,
                        variableData.getVariableId(),
                        variableData.getVisibilityType() != null ? variableData.getVisibilityType().name() : VariableRefType.UPDATE.name(),
                        "failed",
                        "Error: Activity with activityId: '" + activityId + "' doesn't exist!."
                    ));
                }
                continue;
            }
            
            Activity activity = activityOpt.get();

            // Process each variable for the current activity
            for (VariableRef variableData : variableRefs) {
                String variableId = variableData.getVariableId();
                // An omitted visibilityType means UPDATE, as the tool's usage text states.
                VariableRefType visibilityType = variableData.getVisibilityType() != null ? variableData.getVisibilityType() : VariableRefType.UPDATE;

                // Check if variable exists in the process
                Optional<Variable> variableOpt = process.getVariables().stream()
                    .filter(v -> v.getId().equals(variableId))
                    .findFirst();

                // A missing variable fails only this pair; the remaining variables of the same
                // activity are still processed.
                if (variableOpt.isEmpty()) {
                    results.add(new AssignmentResult(activityId, variableId, visibilityType.name(), "failed", "Error: Variable with variableId: '" + variableId + "' doesn't exist!."));
                    continue;
                }

                // Check if variable is already assigned to this activity
                boolean alreadyAssigned = activity.getVariableRefs().stream()
                    .anyMatch(vr -> vr.getId().equals(variableId));

                if (alreadyAssigned) {
                    results.add(new AssignmentResult(activityId, variableId, visibilityType.name(), "failed", "Error: Variable with variableId: '" + variableId + "' is already assigned to activity with activityId: '" + activityId + "'."));
                    continue;
                }

                // Add the variable to the activity
                com.valdador.pwfl.workflow.process.map.VariableRef variableRef = new com.valdador.pwfl.workflow.process.map.VariableRef(variableId, visibilityType, activity.getVariableRefs().size());
                activity.getVariableRefs().add(variableRef);
                
                results.add(new AssignmentResult(activityId, variableId, visibilityType.name(), "success", "Successfully assigned variable with variableId: '" + variableId + "' to activity with activityId: '" + activity.getId() + "' with visibilityType: '" + visibilityType + "'."));
            }
        }
        
        // Each result becomes one line; the reduce is seeded with an empty string so the first
        // item is taken as is and later ones are joined by newlines, giving an empty string when
        // there are no results. The visibility type is not included in these lines.
        String formattedData = results.stream()
            .map(r -> String.format("activityId: %s, variableId: %s, status: %s, message: %s", 
                r.activityId(), r.variableId(), r.status(), r.message()))
            .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
        
        // Any single success marks the whole call successful even if other assignments failed; the
        // per-line statuses carry the detail.
        boolean isSuccess = results.stream().anyMatch(r -> "success".equals(r.status()));

        return new ToolResult(isSuccess, "Assignment results:\n" + formattedData);
    }
    
    public List<ToActivity> getAssignments() {
        return this.assignments;
    }

    /**
     * One line of the report; status is the literal "success" or "failed", which the success check
     * compares against.
     */
    private record AssignmentResult(String activityId, String variableId, String visibilityType, String status, String message) {};

    /**
     * One payload entry: the activity to change and the variables to attach to it. The no-argument
     * constructor and setters let Jackson fill it from JSON, with required marked on both fields
     * and setters.
     */
    public static class ToActivity {
        @JsonProperty(required = true)
        private String activityId;
        @JsonProperty(required = true)
        private List<VariableRef> variables;

        public String getActivityId() {
            return activityId;
        }

        public List<VariableRef> getVariables() {
            return variables;
        }

        @JsonProperty(required = true)
        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        @JsonProperty(required = true)
        public void setVariables(List<VariableRef> variables) {
            this.variables = variables;
        }

        public ToActivity(String activityId, List<VariableRef> variables) {
            this.activityId = activityId;
            this.variables = variables;
        }
        
        public ToActivity() {}
    }

    /**
     * One variable to attach; visibilityType may be absent, and execute then treats null as
     * UPDATE.
     */
    public static class VariableRef {
        @JsonProperty(required = true)
        private String variableId;
        @JsonProperty
        private VariableRefType visibilityType;

        public String getVariableId() {
            return variableId;
        }

        public VariableRefType getVisibilityType() {
            return visibilityType;
        }

        @JsonProperty(required = true)
        public void setVariableId(String variableId) {
            this.variableId = variableId;
        }

        @JsonProperty
        public void setVisibilityType(VariableRefType visibilityType) {
            this.visibilityType = visibilityType;
        }

        public VariableRef(String variableId, VariableRefType visibilityType) {
            this.variableId = variableId;
            this.visibilityType = visibilityType;
        }

        public VariableRef() {}
    }
}
