package com.valdador.pwfl.workflow.process.map.transition.condition;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One check: the accept button the task was completed with, a comparison of a variable, or both.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SimpleCondition extends Condition {

    private String acceptButtonId;
    private String variableId;
    private String operator;
    private String value;

    /**
     * A value that is not a number or a boolean is compared as a string, its backslashes and
     * apostrophes escaped as in a script's string literal.
     */
    @Override
    public String toConditionText() {
        List<String> checks = new ArrayList<>();
        if (acceptButtonId != null && !acceptButtonId.isBlank()) {
            checks.add(String.format("Action == '%s'", acceptButtonId));
        }
        if (variableId != null && !variableId.isBlank() && operator != null) {
            boolean literal = value != null && (value.matches("-?\\d+(\\.\\d+)?") || value.equals("true") || value.equals("false"));
            checks.add(String.format(literal ? "%s %s %s" : "%s %s '%s'", variableId, operator,
                    value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")));
        }
        return checks.isEmpty() ? null : "( " + String.join(" && ", checks) + " )";
    }
}
