/*
 * Renames and retypes existing process-map variables in one batch, taking the requested changes
 * from a JSON "variables" array. Execution runs in two passes. The first pass checks every
 * requested id and precomputes a new id for each rename. The second pass runs only if every id was
 * found: it changes the variables and rewrites activity references from each old id to its new
 * one. The result is a text report, and it counts as a success when at least one rename or type
 * change was applied.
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
import com.valdador.pwfl.workflow.process.map.VariableRef;
import com.valdador.pwfl.workflow.process.map.VariableType;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateVariableTool implements Tool {

    /**
     * Registers the tool under the VARIABLE agent as "update_variable", with a description text,
     * the JSON payload format with its allowed types, and this class.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
            AgentType.VARIABLE,
            "update_variable",
            "Updates one or more variables in the process map. Variables are used solely for storing data and displaying it on a form. For each variable, if a new name is provided, a new variableId is generated, and all assignments to activities are updated with the new variableId. Returns the updated variables in the following format: { \"updatedVariables\": [ { \"oldVariableId\": \"<old id>\", \"newVariableId\": \"<new id>\", \"newVariableName\": \"<new name>\", \"newVariableType\": \"<new type>\" } ] }\n",
            "To update variables, write { \"variables\": [ { \"variableId\": \"<id to update>\", \"newVariableName\": \"<new name>\", \"newVariableType\": \"<new type>\" } ] }. The payload for each variable MUST be in the nominative case, for example: Invoice number, Invoice date, Invoice amount. Allowed variable types: 'STRING', 'INTEGER', 'FLOAT', 'BOOLEAN', 'DATE', 'DATE_TIME'",
            UpdateVariableTool.class);

    /**
     * The batch as deserialized; it is null when the "variables" key is absent, a case that
     * execute rejects.
     */
    private final List<VariableToUpdate> variables;

    @JsonCreator
    public UpdateVariableTool(@JsonProperty("variables") List<VariableToUpdate> variables) {
        this.variables = variables;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        // The localized status is sent before validation, so it goes out even when the payload is
        // then rejected.
        toolContext.getStatusService()
                .sendStatusUpdate(MessageHelper.getMessage("Aktualizowanie_zmiennej", toolContext.getLocale()));

        // A missing or empty batch fails at once and leaves the process untouched.
        if (variables == null || variables.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"variables\" array.");
        }
        Process process = toolContext.getProcess();

        List<UpdatedVariableInfo> updatedVariables = new ArrayList<>();
        List<String> typeUpdateResults = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Maps each old id to its precomputed new id. It is also passed to
        // generateUniqueVariableId, so a later entry in the batch cannot claim an id chosen by an
        // earlier one.
        Map<String, String> idChanges = new HashMap<>();

        // First pass - check that the variables exist and find all IDs that will be changed
        for (VariableToUpdate variableUpdate : variables) {
            // Finds the variable by exact id match, taking the first hit.
            Variable variable = process.getVariables()
                    .stream()
                    .filter(v -> v.getId().equals(variableUpdate.getVariableId()))
                    .findFirst()
                    .orElse(null);

            if (variable == null) {
                // The loop keeps going, so every missing id in the batch is reported together.
                errors.add("Error: Variable with variableId: '" + variableUpdate.getVariableId() + "' doesn't exist!.");
                continue;
            }

            // A null or blank name means no rename; only a type change can then apply.
            if (variableUpdate.getNewVariableName() != null && !variableUpdate.getNewVariableName().isBlank()) {
                // Generate the new variable ID with the updated name
                String newVariableId = generateUniqueVariableId(process, variableUpdate.getNewVariableName(),
                        variable.getId(), idChanges);
                // The map is keyed by the old id, so a repeated variableId replaces the earlier
                // mapping.
                idChanges.put(variable.getId(), newVariableId);
            }
        }

        // Apply the changes only if the first pass found no errors
        if (errors.isEmpty()) {
            // Second pass - apply the changes
            for (VariableToUpdate variableUpdate : variables) {
                Variable variable = process.getVariables()
                        .stream()
                        .filter(v -> v.getId().equals(variableUpdate.getVariableId()))
                        .findFirst()
                        .orElse(null);

                // We already checked for null in the first pass, but double-check for safety
                if (variable == null)
                    continue;

                // The old id is captured before setId so references can still be matched against
                // it and the report can show both ids.
                String oldVariableId = variable.getId();
                int assignmentsUpdatedCount = 0;

                // Handle name update
                if (variableUpdate.getNewVariableName() != null && !variableUpdate.getNewVariableName().isBlank()) {
                    // The id chosen in the first pass is reused rather than generated again, so
                    // the uniqueness check made against the whole batch still holds.
                    String newVariableId = idChanges.get(oldVariableId);
                    variable.setName(variableUpdate.getNewVariableName());
                    variable.setId(newVariableId);

                    // Update assignments that use this variable
                    for (Activity activity : process.getActivities()) {
                        // Scans every activity's references, so the count covers all assignments;
                        // a variable referenced by two activities gives a count of 2.
                        for (VariableRef variableRef : activity.getVariableRefs()) {
                            if (variableRef.getId().equals(oldVariableId)) {
                                variableRef.setId(newVariableId);
                                assignmentsUpdatedCount++;
                            }
                        }
                    }

                    // The new type is recorded here so that a rename combined with a type change
                    // produces a single report line.
                    updatedVariables.add(new UpdatedVariableInfo(
                            oldVariableId,
                            newVariableId,
                            variableUpdate.getNewVariableName(),
                            variableUpdate.getNewVariableType() != null ? variableUpdate.getNewVariableType().name() : null,
                            assignmentsUpdatedCount));
                }

                // Handle type update
                if (variableUpdate.getNewVariableType() != null) {
                    // The type is applied whether or not the variable was also renamed.
                    variable.setType(variableUpdate.getNewVariableType());
                    // Only add to typeUpdateResults if name wasn't also updated
                    if (variableUpdate.getNewVariableName() == null || variableUpdate.getNewVariableName().isBlank()) {
                        // Type-only changes get their own line, since renames already report the
                        // type.
                        typeUpdateResults.add(
                                "Variable with variableId '" + oldVariableId +
                                        "' updated successfully. New variableType is '" +
                                        variableUpdate.getNewVariableType() + "'.");
                    }
                }
            }
        }

        // The report is built as the rename block, then the type-only lines after a single
        // newline, then the errors after a blank line.
        String data = "";

        if (updatedVariables.size() > 0) {
            // One line per rename, joined by newlines; the reduce starts from an empty string so
            // no leading newline appears.
            String formattedUpdates = updatedVariables.stream()
                    .map(v -> "Variable updated. Old variableId: '" + v.oldVariableId() + "'," +
                            " New variableName: '" + v.newVariableName() + "'," +
                            " New variableId: '" + v.newVariableId() + "'. " +
                            (v.newVariableType() != null ? "New variableType: '" + v.newVariableType() + "'. " : "") +
                            "Updated " + v.assignmentsUpdatedCount() + " assignment(s).")
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);

            // This count covers renames only; type-only changes are listed separately below.
            data += "Successfully updated " + updatedVariables.size() + " variables:\n" + formattedUpdates;
        }

        if (typeUpdateResults.size() > 0) {
            if (!data.isEmpty())
                data += "\n";
            data += String.join("\n", typeUpdateResults);
        }

        // Errors exist only when the second pass was skipped, so this block is appended only when
        // no changes were made.
        if (errors.size() > 0) {
            if (!data.isEmpty())
                data += "\n\n";
            data += "Encountered errors:\n" + String.join("\n", errors);
        }

        // An entry with neither a name nor a type changes nothing; a batch of only such entries
        // yields false and "No variables were updated."
        return new ToolResult(
                updatedVariables.size() > 0
                        || typeUpdateResults.size() > 0,
                !data.isEmpty() ? data : "No variables were updated.");
    }

    /**
     * Derives an id from the name: it decomposes accents and strips the combining marks,
     * lowercases, turns whitespace runs into "_", and drops anything outside a-z, 0-9 and "_". It
     * then cuts the result to 16 characters. For example, "Invoice amount total" becomes
     * "invoice_amount_total" and then "invoice_amount_t".
     */
    private String generateUniqueVariableId(Process process, String variableName,
            String currentVariableId, Map<String, String> idChanges) {
        // Convert the variable name to a valid ID format
        // Remove diacritics, convert spaces to underscores, remove special
        // characters, and convert to
        // lowercase
        String baseVariableId = Normalizer.normalize(variableName, Normalizer.Form.NFD)
                .toLowerCase()
                .replaceAll("[\\u0300-\\u036f]", "") // Remove diacritical marks
                .replaceAll("\\s+", "_") // Replace whitespace with underscores
                .replaceAll("[^a-z0-9_]", ""); // Remove any special characters

        // A name with no usable characters keeps the variable's current id as the base
        if (baseVariableId.isEmpty()) {
            // A name with no usable characters, such as "???", falls back to the current id, which
            // is still subject to the 16-character cut.
            baseVariableId = currentVariableId;
        }

        // Ensure the base variableId doesn't exceed 16 characters
        if (baseVariableId.length() > 16) {
            baseVariableId = baseVariableId.substring(0, 16);
        }

        // Manage unique variableId by appending a digit
        String baseId = baseVariableId;
        String newVariableId = baseId;
        int counter = 1;
        while (true) {
            // Check if this variableId already exists or is used in another "update
            // variable" element in
            // the current batch
            String currentId = newVariableId;
            // An id is taken if some other variable in the process has it, or if an earlier entry
            // in this batch chose it. The variable being renamed is excluded, so it may keep its
            // own id.
            boolean isIdTaken = process.getVariables()
                    .stream()
                    .anyMatch(v -> v.getId().equals(currentId) &&
                            !v.getId().equals(currentVariableId))
                    || idChanges.values().stream().anyMatch(id -> id.equals(currentId));

            if (!isIdTaken) {
                break;
            }

            // Generate a new ID with numeric suffix
            String counterStr = String.valueOf(counter);
            // The suffix is appended to the base, not to the previous candidate, and the base is
            // shortened so the total stays at 16 characters or fewer. For example,
            // "invoice_amount_t" becomes "invoice_amount_1", and counter 10 gives
            // "invoice_amount10".
            int maxLength = 16 - counterStr.length();

            String trimmedId = baseId.length() > maxLength ? baseId.substring(0, maxLength) : baseId;

            newVariableId = trimmedId + counter;
            counter++;
        }

        return newVariableId;
    }

    public List<VariableToUpdate> getVariables() {
        // Returns the held list itself.
        return variables;
    }

    /**
     * One requested change. variableId is required on deserialization; a null newVariableName or
     * newVariableType leaves that attribute unchanged.
     */
    public static class VariableToUpdate {
        @JsonProperty(required = true)
        private String variableId;
        @JsonProperty
        private String newVariableName; // Optional
        @JsonProperty
        private VariableType newVariableType; // Optional, allowed types: 'STRING', 'INTEGER', 'FLOAT', 'BOOLEAN',
                                              // 'DATE', 'DATE_TIME'

        public String getVariableId() {
            return variableId;
        }

        public String getNewVariableName() {
            return newVariableName;
        }

        public VariableType getNewVariableType() {
            return newVariableType;
        }
        
        @JsonProperty(required = true)
        public void setVariableId(String variableId) {
            this.variableId = variableId;
        }
        
        @JsonProperty
        public void setNewVariableName(String newVariableName) {
            this.newVariableName = newVariableName;
        }
        
        @JsonProperty
        public void setNewVariableType(VariableType newVariableType) {
            this.newVariableType = newVariableType;
        }
        
        /**
         * Builds an entry directly; either new value may be null.
         */
        public VariableToUpdate(String variableId, String newVariableName, VariableType newVariableType) {
            super();
            this.variableId = variableId;
            this.newVariableName = newVariableName;
            this.newVariableType = newVariableType;
        }

        /**
         * No-argument form used with the annotated setters.
         */
        public VariableToUpdate() {
            super();
        }
    }

    /**
     * One applied rename for the report. newVariableType is null when the type was not changed,
     * and assignmentsUpdatedCount counts the references that were rewritten.
     */
    private record UpdatedVariableInfo(
            String oldVariableId,
            String newVariableId,
            String newVariableName,
            String newVariableType,
            int assignmentsUpdatedCount) {
    }
}
