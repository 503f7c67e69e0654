/*
 * Resolves free-text variable names to variables of the current process by fuzzy matching, and
 * reports the id, name and type of each match. Names are deduplicated in first-seen order and
 * matched one at a time through FuzzyNameMatcher against the process variables. The outcome is
 * split into found and not-found sections of a text report. Once the payload is non-empty the
 * result is successful whether or not anything matched.
 */
package com.valdador.pwfl.impl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.impl.assistant.AgentType;
import com.valdador.pwfl.impl.assistant.tools.Tool;
import com.valdador.pwfl.impl.assistant.tools.ToolContext;
import com.valdador.pwfl.impl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.impl.assistant.tools.ToolResult;
import com.valdador.pwfl.impl.util.FuzzyNameMatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class CheckVariablesExistByVariableNameTool implements Tool {
        public static final ToolDefinition DEFINITION = new ToolDefinition(
                        AgentType.VARIABLE,
                        "check_variables_exist_by_variableName",
                        "Finds variables by a list of provided names using fuzzy search. Returns the variables found with their variableIds and variableTypes.",
                        "To find variables write { \"variableNames\": [\"<name of variable 1>\", \"<name of variable 2>\"] }.",
                        CheckVariablesExistByVariableNameTool.class,
                        "{\n" +
                                        "  \"type\": \"object\",\n" +
                                        "  \"properties\": {\n" +
                                        "    \"variableNames\": {\n" +
                                        "      \"type\": \"array\",\n" +
                                        "      \"items\": {\n" +
                                        "        \"type\": \"string\"\n" +
                                        "      },\n" +
                                        "      \"description\": \"The names of the variables to check.\"\n" +
                                        "    }\n" +
                                        "  },\n" +
                                        "  \"required\": [\n" +
                                        "    \"variableNames\"\n" +
                                        "  ],\n" +
                                        "  \"additionalProperties\": false\n" +
                                        "}\n");

        /**
         * Names as sent in the payload, duplicates included; execute deduplicates them itself.
         */
        private final List<String> variableNames;

        @JsonCreator
        public CheckVariablesExistByVariableNameTool(
                        @JsonProperty("variableNames") List<String> variableNames) {
                this.variableNames = variableNames;
        }

        @Override
        public ToolResult execute(ToolContext toolContext) {
                // Only an absent or empty list fails the call; every other outcome below returns
                // true.
                if (this.variableNames == null || this.variableNames.isEmpty()) {
                        return new ToolResult(false,
                                        "Error: Invalid payload. Expecting an object with a non-empty \"variableNames\" array of strings.");
                }

                // Fully qualified so that it does not resolve to the implicitly imported
                // java.lang.Process.
                com.valdador.pwfl.api.workflow.process.map.Process process = toolContext.getProcess();
                List<FoundVariable> foundVariables = new ArrayList<>();
                // Keeps one report line per variable even when several names resolve to it; later
                // names that hit an already-reported variable are listed nowhere.
                Set<String> foundVariableIds = new HashSet<>();
                List<String> notFoundNames = new ArrayList<>();

                // Exact duplicate names are processed once, in the order they first appear, so the
                // report follows request order.
                Set<String> uniqueNames = new LinkedHashSet<>(this.variableNames);

                for (String name : uniqueNames) {
                        // The best match for this name among the process variables, or empty when
                        // FuzzyNameMatcher finds none; the variable list is read from the process
                        // again for each name.
                        Optional<Variable> match = FuzzyNameMatcher.findBestMatch(name, process.getVariables(),
                                        Variable::getName);
                        if (match.isPresent()) {
                                Variable variable = match.get();
                                if (foundVariableIds.add(variable.getId())) {
                                        // The variable type is reported through its name(), so the
                                        // text carries the type constant's identifier.
                                        foundVariables.add(new FoundVariable(variable.getId(), variable.getName(),
                                                        variable.getType().name()));
                                }
                        } else {
                                notFoundNames.add(name);
                        }
                }

                String data = "";
                if (!foundVariables.isEmpty()) {
                        // Each line reads "variableId: <id>, variableName: '<name>', variableType:
                        // <type>", joined by newlines with no leading separator.
                        String formattedFound = foundVariables.stream()
                                        .map(v -> "variableId: " + v.variableId() + ", variableName: '"
                                                        + v.variableName() + "', variableType: " + v.variableType())
                                        .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
                        data += "Found variables:\n" + formattedFound;
                }

                if (!notFoundNames.isEmpty()) {
                        // A single newline separates the found section from the not-found line.
                        if (!data.isEmpty())
                                data += "\n";
                        data += "Variables not found for names: " + String.join(", ", notFoundNames) +
                                        ". Probably they doesn't exist in the process map.";
                }

                // With no matches, notFoundNames contains every unique name and this message is
                // returned instead of data, still with a true flag.
                if (foundVariables.isEmpty()) {
                        return new ToolResult(true,
                                        "No variables found for the given names: " + String.join(", ", notFoundNames) +
                                                        ". Probably they doesn't exist in the process map.");
                }

                // Reached only with at least one variable found, possibly followed by the
                // not-found line.
                return new ToolResult(true, data);
        }

        private record FoundVariable(String variableId, String variableName, String variableType) {
        }

        public List<String> getVariableNames() {
                return variableNames;
        }
}
