/*
 * Checks one transition condition against its process and source activity, throwing
 * RuntimeException at the first problem and returning normally otherwise. A simple condition with
 * a non-blank accept button id must match a button on the source activity. A simple condition with
 * a non-blank variable id must name a process variable and carry a non-blank value. A group must
 * hold a non-empty list, and each member is validated by this same method, so nested groups are
 * checked to any depth. A null condition, or any other Condition type, passes unchecked because
 * both instanceof tests are false for it.
 */
package com.valdador.pwfl.workflow.process.map.validator;

import com.valdador.pwfl.impl.util.StringUtils;
import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.transition.condition.Condition;
import com.valdador.pwfl.workflow.process.map.transition.condition.GroupCondition;
import com.valdador.pwfl.workflow.process.map.transition.condition.SimpleCondition;

public class ConditionValidator {

    public static void validateCondition(final Condition condition,
                                         final com.valdador.pwfl.workflow.process.map.Process process,
                                         final Activity sourceActivity) {

        // A condition with both ids gets both checks, the button check first; when both ids are
        // blank, nothing is checked.
        if (condition instanceof SimpleCondition simpleCondition) {
            if (StringUtils.isNotBlank(simpleCondition.getAcceptButtonId())) {
                // Ids are compared with equals, so matching is exact and case-sensitive;
                // sourceActivity is read only when a button id is set.
                boolean hasButton = sourceActivity.getAcceptButtons().stream()
                        .anyMatch(acceptButton -> acceptButton.getId().equals(simpleCondition.getAcceptButtonId()));

                if (!hasButton) {
                    throw new RuntimeException(String.format("Accept button with acceptButtonId '%s' not found on source activity.", simpleCondition.getAcceptButtonId()));
                }
            }
            if (StringUtils.isNotBlank(simpleCondition.getVariableId())) {
                String variableId = simpleCondition.getVariableId();
                boolean variableExists = process.getVariables().stream().anyMatch(variable -> variable.getId().equals(variableId));

                if (!variableExists) {
                    throw new RuntimeException(String.format("Variable with variableId: '%s' not found.", variableId));
                }

                // A value is required only for variable conditions; a condition with only a button
                // id may leave it blank.
                if (StringUtils.isBlank(simpleCondition.getValue())) {
                    throw new RuntimeException(String.format("Variable condition for '%s' is missing a value.", variableId));
                }
            }
        }

        if (condition instanceof GroupCondition groupCondition) {
            if (groupCondition.getConditions() == null || groupCondition.getConditions().isEmpty()) {
                throw new RuntimeException("A condition group must have a non-empty \"conditions\" array.");
            }

            // The group passes only if every member passes; the first failing member anywhere in
            // the tree stops the walk.
            for (final Condition subCondition : groupCondition.getConditions()) {
                validateCondition(subCondition, process, sourceActivity);
            }
        }
    }

}
