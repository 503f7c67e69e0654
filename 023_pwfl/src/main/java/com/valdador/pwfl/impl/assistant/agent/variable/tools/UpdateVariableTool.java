/*
 * Applies a batch of variable renames and type changes to the process in the tool context, and
 * builds a text report for the caller. The first pass looks up every entry, collects errors and
 * reserves a unique new id for each rename in idChanges. The second pass runs only if that pass
 * found no errors, so a batch is either applied in full or not at all. For each rename it swaps
 * the id on the variable, on activity variable refs and, through ConditionCleanup, elsewhere in
 * the process, then sets any new type.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.api.workflow.process.map.VariableRef;
import com.valdador.pwfl.api.workflow.process.map.VariableType;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.agent.transition.tools.util.ConditionCleanup;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.IdNormalizer;
import com.valdador.pwfl.impl.util.MessageHelper;
import lombok.Getter;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tool for updating one or more existing variables.
 * Allows for updating variable name and/or type.
 * Renaming generates a new variableId.
 * New variableId is applied to all places where the variable is assigned.
 */
public class UpdateVariableTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "update_variables",
            "Updates one or more variables. Allows updating the variable name and/or the variable type. Renaming generates a new variableId and updates all assignments. Returns the updated variables.",
            "To update variables, write { \"variables\": [ { \"variableId\": \"<id to update>\", \"newVariableName\": \"<new name>\", \"newVariableType\": \"<new type>\" } ] }. newVariableName is optional (nominative case). newVariableType is optional. Allowed variable types: 'STRING', 'INTEGER', 'FLOAT', 'BOOLEAN', 'DATE', 'DATE_TIME'.",
            UpdateVariableTool.class,
            """
            {
              "type": "object",
              "properties": {
                "variables": {
                  "type": "array",
                  "items": {
                    "type": "object",
                    "properties": {
                      "variableId": {
                        "type": "string",
                        "description": "The variableId of the variable to update."
                      },
                      "newVariableName": {
                        "type": "string",
                        "description": "Optional new variableName in the nominative case."
                      },
                      "newVariableType": {
                        "type": "string",
                        "enum": [
                          "STRING",
                          "INTEGER",
                          "FLOAT",
                          "BOOLEAN",
                          "DATE",
                          "DATE_TIME"
                        ],
                        "description": "Optional new variable data type."
                      }
                    },
                    "required": [
                      "variableId"
                    ],
                    "additionalProperties": false
                  }
                }
              },
              "required": [
                "variables"
              ],
              "additionalProperties": false
            }
            """
    );

    /**
     * Bound from the "variables" argument; it may be null or empty, which execute reports as an
     * invalid payload.
     */
    private final List<VariableToUpdate> variables;

    @JsonCreator
    public UpdateVariableTool(@JsonProperty("variables") List<VariableToUpdate> variables) {
        this.variables = variables;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // The status update is sent before any validation, so it goes out even when the payload is
        // rejected.
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Aktualizowanie_zmiennej", toolContext.getLocale()));

        // Returns a failed result without touching the process.
        if (variables == null || variables.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"variables\" array.");
        }

        Process process = toolContext.getProcess();
        List<UpdatedVariableInfo> updatedVariables = new ArrayList<>();
        List<String> typeUpdateResults = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        Map<String, String> idChanges = new HashMap<>();

        // First pass: validation and generation of new ids
        for (VariableToUpdate variableUpdate : variables) {
            // Linear search by exact id; the first variable with a matching id wins.
            Variable variable = process.getVariables().stream()
                    .filter(v -> v.getId().equals(variableUpdate.getVariableId()))
                    .findFirst()
                    .orElse(null);

            if (variable == null) {
                errors.add("Error: Variable with variableId: '" + variableUpdate.getVariableId() + "' doesn't exist!.");
                continue;
            }

            // idChanges is keyed by old id, so a second entry for a variable that an earlier entry
            // renames is rejected. Repeated entries that only change the type pass this check.
            if (idChanges.containsKey(variable.getId())) {
                errors.add("Error: Variable with variableId: '" + variableUpdate.getVariableId() + "' is already renamed by an earlier entry in this list. Combine the changes into one entry.");
                continue;
            }

            // A null or blank new name means no rename, and no id is reserved.
            if (variableUpdate.getNewVariableName() != null && !variableUpdate.getNewVariableName().isBlank()) {
                String newVariableId = generateUniqueVariableId(process, variableUpdate.getNewVariableName(), variable.getId(), idChanges);
                idChanges.put(variable.getId(), newVariableId);
            }
        }

        // Any error from the first pass skips every change, so the process stays untouched and
        // only the errors are reported.
        if (errors.isEmpty()) {
            for (VariableToUpdate variableUpdate : variables) {
                // The lookup uses the id from the entry, while ids change during this loop.
                Variable variable = process.getVariables().stream()
                        .filter(v -> v.getId().equals(variableUpdate.getVariableId()))
                        .findFirst()
                        .orElse(null);

                // An earlier entry in the same list may already have renamed this variable, so it
                // can no longer be found by the old id. Such duplicates are rejected in the first pass.
                if (variable == null) {
                    continue;
                }

                String oldVariableId = variable.getId();
                int assignmentsUpdatedCount = 0;

                if (variableUpdate.getNewVariableName() != null && !variableUpdate.getNewVariableName().isBlank()) {
                    // Always present here, because the first pass reserved an id for every entry
                    // with a non-blank name and found no errors.
                    String newVariableId = idChanges.get(oldVariableId);
                    variable.setName(variableUpdate.getNewVariableName());
                    // The old id was saved above, so the refs and conditions can still be matched
                    // against it after the variable itself has changed.
                    variable.setId(newVariableId); // Update Variable object

                    // Update assignments in activities
                    for (Activity activity : process.getActivities()) {
                        // Each matching ref in every activity is rewritten and counted; that count
                        // is the number of assignments reported back.
                        for (VariableRef variableRef : activity.getVariableRefs()) {
                            if (variableRef.getId().equals(oldVariableId)) {
                                variableRef.setId(newVariableId);
                                assignmentsUpdatedCount++;
                            }
                        }
                    }
                    // Carries the same old-to-new id change into the rest of the process through
                    // the ConditionCleanup helper.
                    ConditionCleanup.rewriteVariableIdInProcess(process, oldVariableId, newVariableId);
                    updatedVariables.add(new UpdatedVariableInfo(
                            oldVariableId,
                            newVariableId,
                            variableUpdate.getNewVariableName(),
                            variableUpdate.getNewVariableType() != null ? variableUpdate.getNewVariableType().name() : null,
                            assignmentsUpdatedCount));
                }

                // The type is set after any rename on the same Variable object. A combined rename
                // and type change is reported in the rename line, so the separate type message is
                // only for entries that do not rename.
                if (variableUpdate.getNewVariableType() != null) {
                    variable.setType(variableUpdate.getNewVariableType());
                    if (variableUpdate.getNewVariableName() == null || variableUpdate.getNewVariableName().isBlank()) {
                        typeUpdateResults.add("Variable with variableId '" + oldVariableId + "' updated successfully. New variableType is '" + variableUpdate.getNewVariableType() + "'.");
                    }
                }
            }
        }

        // Build result message
        String data = "";
        // Each rename becomes one line, joined with newlines; the type appears only when the entry
        // also changed it.
        if (updatedVariables.size() > 0) {
            String formattedUpdates = updatedVariables.stream()
                    .map(v -> "Variable updated. Old variableId: '" + v.oldVariableId() + "', New variableName: '" + v.newVariableName() + "', New variableId: '" + v.newVariableId() + "'. " +
                            (v.newVariableType() != null ? "New variableType: '" + v.newVariableType() + "'. " : "") +
                            "Updated " + v.assignmentsUpdatedCount() + " assignment(s).")
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
            data += "Successfully updated " + updatedVariables.size() + " variables:\n" + formattedUpdates;
        }

        if (typeUpdateResults.size() > 0) {
            if (!data.isEmpty()) data += "\n";
            data += String.join("\n", typeUpdateResults);
        }

        // Errors are only ever present when no changes were applied, so this section then makes up
        // the whole message.
        if (errors.size() > 0) {
            if (!data.isEmpty()) data += "\n\n";
            data += "Encountered errors:\n" + String.join("\n", errors);
        }

        // Success means at least one change was applied. An entry with neither a name nor a type
        // changes nothing, and with no errors it yields "No variables were updated." and a failed
        // result.
        return new ToolResult(updatedVariables.size() > 0 || typeUpdateResults.size() > 0, data.isEmpty() ? "No variables were updated." : data);
    }

    /**
     * The base is IdNormalizer.normalize(name, 16). An id is taken if any other variable already
     * uses it or if an earlier entry in the batch reserved it. The variable's own current id does
     * not count, so a rename that normalizes to the same id keeps it. An id that another variable
     * in the batch is about to give up still counts as taken.
     */
    private String generateUniqueVariableId(Process process, String variableName, String currentVariableId, Map<String, String> idChanges) {
        String baseId = IdNormalizer.normalize(variableName, 16);
        String newVariableId = baseId;
        int counter = 1;
        while (true) {
            String currentId = newVariableId;
            boolean isIdTaken = process.getVariables().stream()
                    .anyMatch(v -> v.getId().equals(currentId) && !v.getId().equals(currentVariableId)) ||
                    idChanges.values().stream().anyMatch(id -> id.equals(currentId));

            if (!isIdTaken) {
                break;
            }

            // Truncate base to leave room for counter
            String counterStr = String.valueOf(counter);
            // Trims the base so that base plus counter stays within 16 characters. For example, if
            // base "customerfullname" (16 chars) is taken, the next try is "customerfullnam1"; at
            // counter 10 the base is cut to 14 chars, giving "customerfullna10".
            int maxLength = 16 - counterStr.length();
            String trimmedId = baseId.length() > maxLength ? baseId.substring(0, maxLength) : baseId;

            newVariableId = trimmedId + counter;
            counter++;
        }
        return newVariableId;
    }

    public List<VariableToUpdate> getVariables() {
        return variables;
    }

    /**
     * Holds one entry of the batch. Only variableId is required; a null or blank newVariableName
     * and a null newVariableType each leave that attribute unchanged.
     */
    @Getter
    public static class VariableToUpdate {
        @JsonProperty(required = true)
        private String variableId;

        @JsonProperty
        private String newVariableName;

        @JsonProperty
        private VariableType newVariableType;

        @JsonProperty(required = true)
        public void setVariableId(String variableId) { this.variableId = variableId; }

        @JsonProperty
        public void setNewVariableName(String newVariableName) { this.newVariableName = newVariableName; }

        @JsonProperty
        public void setNewVariableType(VariableType newVariableType) { this.newVariableType = newVariableType; }

        /**
         * Lets Jackson bind an entry through this constructor by property name, as an alternative
         * to the no-arg constructor and the setters.
         */
        @ConstructorProperties({"variableId", "newVariableName", "newVariableType"})
        public VariableToUpdate(String variableId, String newVariableName, VariableType newVariableType) {
            this.variableId = variableId;
            this.newVariableName = newVariableName;
            this.newVariableType = newVariableType;
        }

        public VariableToUpdate() {

        }
    }

    /**
     * Holds one applied rename for the report. newVariableType is null when the entry kept the old
     * type.
     */
    private record UpdatedVariableInfo(String oldVariableId, String newVariableId, String newVariableName, String newVariableType,
                                       int assignmentsUpdatedCount) {
    }
}
