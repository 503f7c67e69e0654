/*
 * Adds references from existing variables to existing activities, each with a visibility, from a
 * nested payload of activities that each list variables. execute sends a status update and
 * validates the top-level list. For each activity it looks the activity up in the Process from the
 * ToolContext. It then appends a new process-map VariableRef to that activity's list for each
 * variable that exists and is not yet referenced there. Every variable attempted on a found or
 * missing activity yields one AssignmentResult marked success or failed. The results are rendered
 * as one line each, and the call counts as successful when any line succeeded.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.api.workflow.process.map.VariableRefType;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.MessageHelper;
import lombok.Getter;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AssignVariableToActivityTool implements Tool {
        /**
         * The schema allows UPDATE, VIEW and HIDDEN and marks visibilityType as required, while
         * execute also accepts an absent value and treats it as UPDATE.
         */
        public static final ToolDefinition DEFINITION = new ToolDefinition(
                        AgentType.VARIABLE,
                        "assign_variables_to_activities",
                        "Assigns one or more variables to one or more activities with a specific visibility type on each activity form. Returns the assignment results.",
                        "To assign variables to activities, write { \"assignments\": [{ \"activityId\": \"<id>\", \"variables\": [{ \"variableId\": \"<id>\", \"visibilityType\": \"<type>\" }] }] }. Visibility types: UPDATE (editable and visible), VIEW (read-only and visible), HIDDEN (editable and not visible).",
                        AssignVariableToActivityTool.class,
                        "{\n" +
                                        "  \"type\": \"object\",\n" +
                                        "  \"properties\": {\n" +
                                        "    \"assignments\": {\n" +
                                        "      \"type\": \"array\",\n" +
                                        "      \"items\": {\n" +
                                        "        \"type\": \"object\",\n" +
                                        "        \"properties\": {\n" +
                                        "          \"activityId\": {\n" +
                                        "            \"type\": \"string\",\n" +
                                        "            \"description\": \"The activityId of the activity to assign the variables to.\"\n"
                                        +
                                        "          },\n" +
                                        "          \"variables\": {\n" +
                                        "            \"type\": \"array\",\n" +
                                        "            \"items\": {\n" +
                                        "              \"type\": \"object\",\n" +
                                        "              \"properties\": {\n" +
                                        "                \"variableId\": {\n" +
                                        "                  \"type\": \"string\",\n" +
                                        "                  \"description\": \"The variableId of the variable to assign.\"\n"
                                        +
                                        "                },\n" +
                                        "                \"visibilityType\": {\n" +
                                        "                  \"type\": \"string\",\n" +
                                        "                  \"enum\": [\n" +
                                        "                    \"UPDATE\",\n" +
                                        "                    \"VIEW\",\n" +
                                        "                    \"HIDDEN\"\n" +
                                        "                  ],\n" +
                                        "                  \"description\": \"The visibility type of the variable on the activity form. Visibility types: UPDATE (editable and visible), VIEW (read-only and visible), HIDDEN (editable and not visible).\"\n"
                                        +
                                        "                }\n" +
                                        "              },\n" +
                                        "              \"required\": [\n" +
                                        "                \"variableId\",\n" +
                                        "                \"visibilityType\"\n" +
                                        "              ],\n" +
                                        "              \"additionalProperties\": false\n" +
                                        "            }\n" +
                                        "          }\n" +
                                        "        },\n" +
                                        "        \"required\": [\n" +
                                        "          \"activityId\",\n" +
                                        "          \"variables\"\n" +
                                        "        ],\n" +
                                        "        \"additionalProperties\": false\n" +
                                        "      }\n" +
                                        "    }\n" +
                                        "  },\n" +
                                        "  \"required\": [\n" +
                                        "    \"assignments\"\n" +
                                        "  ],\n" +
                                        "  \"additionalProperties\": false\n" +
                                        "}\n");

        /**
         * Request entries in payload order; execute rejects a null or empty list before any
         * lookup.
         */
        private final List<ToActivity> assignments;

        @JsonCreator
        public AssignVariableToActivityTool(
                        @JsonProperty("assignments") List<ToActivity> assignments) {
                this.assignments = assignments;
        }

        @Override
        public ToolResult execute(ToolContext toolContext) {
                // Sent before validation, so even a call rejected for an empty payload emits this
                // status; MessageHelper resolves the text from this key and the context locale.
                toolContext.getStatusService().sendStatusUpdate(
                                MessageHelper.getMessage("Przypisywanie_zmiennych_do_zadan", toolContext.getLocale()));

                // Fails the whole call with no results when there is nothing to process at all.
                if (this.assignments == null || this.assignments.isEmpty()) {
                        return new ToolResult(false,
                                        "Error: Invalid payload. Expecting an object with a non-empty \"assignments\" array.");
                }

                // Fully qualified so that it does not resolve to the implicitly imported
                // java.lang.Process.
                com.valdador.pwfl.api.workflow.process.map.Process process = toolContext.getProcess();
                // One entry per variable attempted on a found or missing activity; entries dropped
                // at the activity level below add nothing here.
                List<AssignmentResult> results = new ArrayList<>();

                for (ToActivity assignment : this.assignments) {
                        String activityId = assignment.getActivityId();
                        List<VariableRef> variableRefs = assignment.getVariables();

                        // An entry with a null or blank activityId, or with no variables, is
                        // dropped silently with no result line. If every entry is dropped, results
                        // stays empty, isSuccess is false and the text is only the "Assignment
                        // results:" header followed by a newline.
                        if (activityId == null || activityId.isBlank() || variableRefs == null
                                        || variableRefs.isEmpty()) {
                                continue;
                        }

                        // The first activity whose id equals activityId exactly; it is looked up
                        // once per entry and reused for all of that entry's variables.
                        Optional<Activity> activityOpt = process.getActivities().stream()
                                        .filter(act -> act.getId().equals(activityId))
                                        .findFirst();

                        if (activityOpt.isEmpty()) {
                                // Add a failure for all variables in this assignment if the activity doesn't
                                // exist
                                for (VariableRef variableData : variableRefs) {
                                        // Failure entries still carry a visibility, using the same
                                        // UPDATE fallback as the loop below.
                                        results.add(new AssignmentResult(
                                                        activityId,
                                                        variableData.getVariableId(),
                                                        variableData.getVisibilityType() != null
                                                                        ? variableData.getVisibilityType().name()
                                                                        : "UPDATE",
                                                        "failed",
                                                        "Error: Activity with activityId: '" + activityId
                                                                        + "' doesn't exist!."));
                                }
                                continue;
                        }

                        Activity activity = activityOpt.get();

                        for (VariableRef variableData : variableRefs) {
                                String variableId = variableData.getVariableId();
                                // A missing visibilityType falls back to UPDATE, so {
                                // "variableId": "v1" } is assigned as UPDATE.
                                VariableRefType visibilityType = variableData.getVisibilityType() != null
                                                ? variableData.getVisibilityType()
                                                : VariableRefType.UPDATE;

                                // Confirms that the variable exists in the process before the
                                // activity is touched; the full variable list is scanned again for
                                // each variable.
                                Optional<Variable> variableOpt = process.getVariables().stream()
                                                .filter(v -> v.getId().equals(variableId))
                                                .findFirst();

                                if (variableOpt.isEmpty()) {
                                        results.add(new AssignmentResult(
                                                        activityId,
                                                        variableId,
                                                        visibilityType.name(),
                                                        "failed",
                                                        "Error: Variable with variableId: '" + variableId
                                                                        + "' doesn't exist!."));
                                        continue;
                                }

                                // Compares against the activity's current references, which
                                // include refs appended earlier in this same call. Listing v1
                                // twice for one activity therefore gives one success and then an
                                // already-assigned failure.
                                boolean alreadyAssigned = activity.getVariableRefs().stream()
                                                .anyMatch(vr -> vr.getId().equals(variableId));

                                // An existing reference is never updated here, so a request with a
                                // different visibilityType for an already-referenced variable is
                                // reported as failed, and the old visibility stays.
                                if (alreadyAssigned) {
                                        results.add(new AssignmentResult(
                                                        activityId,
                                                        variableId,
                                                        visibilityType.name(),
                                                        "failed",
                                                        "Error: Variable with variableId: '" + variableId
                                                                        + "' is already assigned to activity with activityId: '"
                                                                        + activityId + "'."));
                                        continue;
                                }

                                // Fully qualified to tell the process-map VariableRef apart from
                                // this class's nested request type of the same name. The third
                                // argument is the list size read before the add, so for an
                                // activity with three refs it is 3.
                                com.valdador.pwfl.api.workflow.process.map.VariableRef variableRef = new com.valdador.pwfl.api.workflow.process.map.VariableRef(
                                                variableId, visibilityType, activity.getVariableRefs().size());
                                // Mutates the activity's list in place with no rollback, so
                                // earlier successes remain even when later variables or activities
                                // fail.
                                activity.getVariableRefs().add(variableRef);

                                results.add(new AssignmentResult(
                                                activityId,
                                                variableId,
                                                visibilityType.name(),
                                                "success",
                                                "Successfully assigned variable with variableId: '" + variableId
                                                                + "' to activity with activityId: '" + activity.getId()
                                                                + "' with visibilityType: '" + visibilityType
                                                                + "'."));
                        }
                }

                // Each result becomes one line, for example "activityId: a1, variableId: v1,
                // status: success, message: Successfully assigned ...", joined by newlines with no
                // leading separator.
                String formattedData = results.stream()
                                .map(r -> "activityId: " + r.activityId() +
                                                ", variableId: " + r.variableId() +
                                                ", status: " + r.status() +
                                                ", message: " + r.message())
                                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

                // True if any variable was assigned, regardless of how many failures sit beside
                // it.
                boolean isSuccess = results.stream().anyMatch(r -> "success".equals(r.status()));

                return new ToolResult(isSuccess,
                                "Assignment results:\n" + formattedData);
        }

        /**
         * Status is the plain string "success" or "failed", which the isSuccess check above
         * compares against.
         */
        private record AssignmentResult(String activityId, String variableId, String visibilityType, String status,
                        String message) {
        }

        /**
         * Request entry for one activity; execute drops it when activityId is null or blank or
         * variables is null or empty.
         */
        @Getter
        public static class ToActivity {
                @JsonProperty(required = true)
                private String activityId;
                @JsonProperty(required = true)
                private List<VariableRef> variables;

                @JsonProperty(required = true)
                public void setActivityId(String activityId) {
                        this.activityId = activityId;
                }

                @JsonProperty(required = true)
                public void setVariables(List<VariableRef> variables) {
                        this.variables = variables;
                }

                @ConstructorProperties({ "activityId", "variables" })
                public ToActivity(String activityId, List<VariableRef> variables) {
                        this.activityId = activityId;
                        this.variables = variables;
                }

                public ToActivity() {
                }
        }

        /**
         * Request-side reference whose visibilityType binds to VariableRefType and may be null,
         * which execute treats as UPDATE.
         */
        @Getter
        public static class VariableRef {
                @JsonProperty(required = true)
                private String variableId;
                @JsonProperty(required = false)
                private VariableRefType visibilityType;

                @JsonProperty(required = true)
                public void setVariableId(String variableId) {
                        this.variableId = variableId;
                }

                @JsonProperty(required = false)
                public void setVisibilityType(VariableRefType visibilityType) {
                        this.visibilityType = visibilityType;
                }

                @ConstructorProperties({ "variableId", "visibilityType" })
                public VariableRef(String variableId, VariableRefType visibilityType) {
                        this.variableId = variableId;
                        this.visibilityType = visibilityType;
                }

                public VariableRef() {
                }
        }

        public List<ToActivity> getAssignments() {
                return assignments;
        }
}
