/*
 * Checks one condition against the process and against the activity the transition leaves,
 * throwing a RuntimeException at the first problem. A button condition must name an accept button
 * present on the source activity. A variable condition must name a process variable and, unless
 * that variable is a STRING, must carry a non-blank value. A group is checked member by member
 * through recursion. A null condition matches none of the instanceof tests and passes without
 * error.
 */
package com.valdador.pwfl.api.workflow.process.map.validator;

import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.api.workflow.process.map.VariableType;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.ButtonCondition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.Condition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.ConditionJoinType;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.GroupCondition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.SimpleCondition;
import com.valdador.pwfl.impl.util.StringUtils;

public class ConditionValidator {

    @SuppressWarnings("java:S1066")
    public static void validateCondition(Condition condition, Process process, Activity sourceActivity) {
        if (condition instanceof ButtonCondition buttonCondition) {
            String acceptButtonId = buttonCondition.getAcceptButtonId();
            boolean hasButton = sourceActivity.getAcceptButtons().stream()
                    .anyMatch(acceptButton -> acceptButton.getId().equals(acceptButtonId));

            if (!hasButton) {
                throw new RuntimeException(
                        String.format("Accept button with acceptButtonId '%s' not found on source activity.", acceptButtonId));
            }
        }

        if (condition instanceof SimpleCondition simpleCondition) {
            String variableId = simpleCondition.getVariableId();
            Variable foundVariable = process.getVariables().stream()
                    .filter(variable -> variable.getId().equals(variableId))
                    .findFirst()
                    .orElseThrow(
                            () -> new RuntimeException(String.format("Variable with variableId: '%s' not found.", variableId))
                    );

            // Only STRING variables may be compared with a blank value; a variable of any other
            // type with no value is rejected.
            if (foundVariable.getType() != VariableType.STRING && StringUtils.isBlank(simpleCondition.getValue())) {
                throw new RuntimeException(String.format("Variable condition for '%s' is missing a value.", variableId));
            }
        }

        if (condition instanceof GroupCondition groupCondition) {
            // A null list always fails, but an empty list fails only for OR, so an empty AND group
            // passes with nothing checked.
            if (groupCondition.getConditions() == null ||
                    (groupCondition.getOperator() == ConditionJoinType.OR && groupCondition.getConditions().isEmpty())) {
                throw new RuntimeException("A condition group must have a non-empty \"conditions\" array.");
            }
            for (Condition subCondition : groupCondition.getConditions()) {
                // Recursion checks nested groups to any depth against the same process and source
                // activity.
                validateCondition(subCondition, process, sourceActivity);
            }
        }
    }
}
