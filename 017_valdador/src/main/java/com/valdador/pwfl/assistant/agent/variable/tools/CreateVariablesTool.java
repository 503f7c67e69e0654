/*
 * Creates process variables from the payload and adds each one straight to the process held by the
 * tool context. Each valid entry gets an id derived from its name by IdNormalizer and made unique
 * against the process's variables with a numeric suffix. Each variable is added before the next
 * entry is handled, so duplicate names within one batch still get distinct ids. Invalid entries
 * are reported as errors, and the call succeeds when at least one variable was created.
 */
package com.valdador.pwfl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.util.IdNormalizer;
import com.valdador.pwfl.util.MessageHelper;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.Variable;
import com.valdador.pwfl.workflow.process.map.VariableType;

import java.util.ArrayList;
import java.util.List;

public class CreateVariablesTool implements Tool {

    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "create_variables", 
        "Creates one or more new variables in the business process map.\n"
            +
        "A variable is a component that represents a field on a activity form in which values of a specific type can be placed.\n"
            +
        "VariableId is generated automatically based on each variableName.\n",
        "To create variables, write { \"variables\": [{ \"variableName\": \"<name1>\", \"variableType\": \"<type1>\" }, { \"variableName\": \"<name2>\", \"variableType\": \"<type2>\" }] }. "
        + "Payload of the variable names MUST be in the nominative case, for example: Invoice number, Invoice date, Invoice amount. Allowed variable types: 'STRING', 'INTEGER', 'FLOAT', 'BOOLEAN', 'DATE', 'DATE_TIME'", 
        CreateVariablesTool.class);

    /**
     * Payload entries as deserialized; null or empty fails the call, while bad individual entries
     * are skipped.
     */
    private final List<VariableToCreate> variables;
    
    @JsonCreator
    public CreateVariablesTool(@JsonProperty("variables") List<VariableToCreate> variables) {
        this.variables = variables;
    }

    @Override
    public ToolResult execute(ToolContext toolContext) {
        
        // The status update is sent before validation, so a rejected payload still triggers it.
        toolContext.getStatusService().sendStatusUpdate(MessageHelper.getMessage("Tworzenie_zmiennych", toolContext.getLocale()));

        if (this.variables == null || this.variables.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"variables\" array.");
        }

        Process process = toolContext.getProcess();
        List<CreatedVariable> createdVariables = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        for (VariableToCreate variableToCreate : this.variables) {
            
            // Null entries and those missing a non-blank name or a type are skipped; the error
            // text does not say which entry was dropped.
            if (variableToCreate == null || variableToCreate.getVariableName() == null
                    || variableToCreate.getVariableName().isBlank() || variableToCreate.getVariableType() == null) {
                errors.add("Skipped an entry without both \"variableName\" and \"variableType\".");
                continue;
            }

            String baseVariableId = IdNormalizer.normalize(variableToCreate.getVariableName());
            // Uniqueness is checked against variables already in the process, including those
            // added earlier in this loop.
            String variableId = generateUniqueVariableId(process, baseVariableId);

            Variable variable = new Variable(variableToCreate.getVariableType(), variableId, variableToCreate.getVariableName());
            process.getVariables().add(variable);
            
            createdVariables.add(new CreatedVariable(variableId, variableToCreate.getVariableName(), variableToCreate.getVariableType().name()));
        }
        
        String responseData = "";
        if (createdVariables.size() > 0) {
            String formattedCreated = createdVariables.stream()
                .map(v -> String.format("variableId: %s, variableName: '%s', type: %s", v.variableId(), v.variableName(), v.variableType()))
                .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
            responseData += "Successfully created " + createdVariables.size() + " variables:\n" + formattedCreated;
        }

        if (errors.size() > 0) {
            if (!responseData.isEmpty()) {
                responseData += "\n\n";
            }
            responseData += "Encountered errors:\n" + String.join("\n", errors);
        }

        // Success means at least one variable was created. A batch of only invalid entries returns
        // false with just the error list, and an all-valid batch has no error section.
        return new ToolResult(createdVariables.size() > 0, responseData);
    }
    
    /**
     * Tries the base id unchanged first, even if it is longer than 16 characters. After a clash it
     * appends counter 1, 2 and so on, trimming the base so that base plus counter is at most 16
     * characters. Example: base invoicenumberdate (17 chars) is taken, so counter 1 allows 15
     * characters, giving invoicenumberda1; if that also exists, invoicenumberda2 follows. A short
     * base like amount simply becomes amount1. The loop ends at the first id not in use.
     */
    private String generateUniqueVariableId(Process process, String baseVariableId) {
        String variableId = baseVariableId;
        int counter = 1;
        
        while (true) {
            // Copied into an effectively final local so the lambda below can capture it.
            String currentId = variableId;
            boolean exists = process.getVariables().stream()
                .anyMatch(v -> v.getId().equals(currentId));
            
            if (!exists) {
                break;
            }
            
            String counterStr = String.valueOf(counter);
            // Room left for the base once the counter digits are counted; it shrinks as the
            // counter gains digits, e.g. 14 at counter 10.
            int maxLength = 16 - counterStr.length();
            String trimmedId = baseVariableId.length() > maxLength 
                ? baseVariableId.substring(0, maxLength) 
                : baseVariableId;
            
            variableId = trimmedId + counter;
            counter++;
        }
        
        return variableId;
    }
    
    public List<VariableToCreate> getVariables() {
        return this.variables;
    }

    private record CreatedVariable(String variableId, String variableName, String variableType) {}

    /**
     * One entry of the payload; the no-argument constructor and setters let Jackson fill it, and
     * variableType is read as a VariableType constant.
     */
    public static class VariableToCreate {
        @JsonProperty(required = true)
        private String variableName;
        @JsonProperty(required = true)
        private VariableType variableType;
        
        public String getVariableName() {
            return variableName;
        }
        public VariableType getVariableType() {
            return variableType;
        }
        @JsonProperty(required = true)
        public void setVariableName(String variableName) {
            this.variableName = variableName;
        }
        @JsonProperty(required = true)
        public void setVariableType(VariableType variableType) {
            this.variableType = variableType;
        }

        public VariableToCreate(String variableName, VariableType variableType) {
            this.variableName = variableName;
            this.variableType = variableType;
        }
        
        public VariableToCreate() {}
    }
}
