/*
 * Creates typed variables in the process map from a JSON list of name/type pairs and reports what
 * was created and what was rejected. execute sends a localized status update first, then rejects
 * an absent or empty list. Each entry without a type is recorded as an error and skipped. The rest
 * get an id derived from the name by IdNormalizer with a 16-character budget and made unique
 * against the process's variables. Because each variable is added to the process before the next
 * entry, later entries see earlier ones when ids are checked, and the call counts as successful
 * when at least one variable was created.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.api.workflow.process.map.VariableType;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.IdNormalizer;
import com.valdador.pwfl.impl.util.MessageHelper;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

public class CreateVariablesTool implements Tool {


    /**
     * Schema for the assistant: a required "variables" array of objects, each needing a name and a
     * type limited to six enum values, with extra properties disallowed.
     */
    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "create_variables",
        "Creates one or more new variables in the process map. " +
        "VariableId is generated automatically based on each variableName. " +
        "Returns the confirmation with the created variables and their generated variableIds.",
        "To create variables, write { \"variables\": [{ \"variableName\": \"<name1>\", \"variableType\": \"<type1>\" }, " +
        "{ \"variableName\": \"<name2>\", \"variableType\": \"<type2>\" }] }. " +
        "Variable names must be in natural language (Title Case) - nominative case, e.g. \"Invoice number\", \"Content description\". " +
        "Allowed variable types: 'STRING', 'INTEGER', 'FLOAT', 'BOOLEAN', 'DATE', 'DATE_TIME'.",
        CreateVariablesTool.class,
        """
        {
          "type": "object",
          "properties": {
            "variables": {
              "type": "array",
              "description": "Variables to create.",
              "items": {
                "type": "object",
                "properties": {
                  "variableName": {
                    "type": "string",
                    "description": "Variable name in the natural language (Title Case) - nominative case. e.g. 'Invoice number', 'Content description'."
                  },
                  "variableType": {
                    "type": "string",
                    "enum": [
                      "STRING",
                      "INTEGER",
                      "FLOAT",
                      "BOOLEAN",
                      "DATE",
                      "DATE_TIME"
                    ],
                    "description": "Variable data type."
                  }
                },
                "required": [
                  "variableName",
                  "variableType"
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


    private final List<VariableToCreate> variables;

    @JsonCreator
    public CreateVariablesTool(@JsonProperty("variables") List<VariableToCreate> variables) {
        this.variables = variables;
    }

    @Override
    public ToolResult execute(ToolContext ctx) {
        // The status message goes out before validation, so even a rejected payload produces it;
        // the text is looked up by key for the context locale.
        ctx.getStatusService().sendStatusUpdate(
                MessageHelper.getMessage("Tworzenie_zmiennych", ctx.getLocale()));

        if (variables == null || variables.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"variables\" array.");
        }

        Process process = ctx.getProcess();

        List<CreatedVariable> createdVariables = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        for (VariableToCreate variableToCreate : variables) {
            // A null type is reported by name and skipped rather than failing the whole call; the
            // other entries are still created.
            if (variableToCreate.getVariableType() == null) {
                errors.add("Error: Missing \"variableType\" for variable '" + variableToCreate.getVariableName() + "'.");
                continue;
            }
            String baseVariableId = IdNormalizer.normalize(variableToCreate.getVariableName(), 16);
            String variableId = generateUniqueVariableId(process, baseVariableId);

            Variable variable = new Variable(variableToCreate.getVariableType(), variableId, variableToCreate.getVariableName());

            process.getVariables().add(variable);
            // The record keeps the type as its enum name so the response can print it directly.
            createdVariables.add(new CreatedVariable(variableId, variableToCreate.getVariableName(), variableToCreate.getVariableType().name()));
        }

        String responseData = "";

        // Created lines come first; if errors also exist they follow after a blank line, and if
        // nothing was created the text holds only the error section.
        if (!createdVariables.isEmpty()) {
            String formattedCreated = createdVariables.stream()
                    .map(v -> "variableId: " + v.variableId() + ", variableName: '" + v.variableName() + "', type: " + v.variableType())
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
            responseData += "Successfully created " + createdVariables.size() + " variables:\n" + formattedCreated;
        }

        if (!errors.isEmpty()) {
            if (!responseData.isEmpty()) {
                responseData += "\n\n";
            }
            responseData += "Encountered errors:\n" + String.join("\n", errors);
        }

        // Mixed outcomes count as success: with two entries, one valid and one missing its type,
        // the result is true and the text lists one created variable plus one error.
        return new ToolResult(!createdVariables.isEmpty(), responseData);
    }

    /**
     * Returns the base id if no variable uses it. Otherwise it tries the base plus 1, 2 and so on,
     * cutting the base when it is longer than the room left so that base plus counter stays within
     * 16 characters. For a 16-character base, counter 1 keeps 15 characters and counter 10 keeps
     * 14.
     */
    private String generateUniqueVariableId(Process process, String baseVariableId) {
        String variableId = baseVariableId;
        int counter = 1;
        while (true) {
            // Copies the candidate into an effectively final local so the stream lambda can read
            // it.
            String currentId = variableId;
            if (process.getVariables().stream().noneMatch(v -> v.getId().equals(currentId))) {
                return variableId;
            }
            String counterStr = String.valueOf(counter);
            int maxLength = 16 - counterStr.length();
            String trimmedId = baseVariableId.length() > maxLength
                    ? baseVariableId.substring(0, maxLength)
                    : baseVariableId;
            variableId = trimmedId + counter;
            counter++;
        }
    }

    public List<VariableToCreate> getVariables() {
        return variables;
    }

    /**
     * Jackson target for one list entry: the no-argument constructor plus setters fill the two
     * fields, and the type binds to the VariableType enum; execute still checks for a null type.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    public static class VariableToCreate {
        @JsonProperty(required = true)
        private String variableName;

        @JsonProperty(required = true)
        private VariableType variableType;

        @JsonProperty(required = true)
        public void setVariableName(String variableName) {
            this.variableName = variableName;
        }

        @JsonProperty(required = true)
        public void setVariableType(VariableType variableType) {
            this.variableType = variableType;
        }
    }


    /**
     * Per-variable summary used only to build the response text.
     */
    private record CreatedVariable(String variableId, String variableName, String variableType) {}

}
