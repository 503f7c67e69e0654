/*
 * Rewrites or prunes references inside the condition trees attached to a process's transitions.
 * Group conditions hold nested conditions, while button conditions and simple conditions are
 * matched by their accept button id and variable id. The rename methods walk each tree recursively
 * and change matching leaves in place. The variable cleanup instead returns a rebuilt tree, or
 * empty when nothing survives. Each process-level method applies the single-condition method to
 * the condition of every transition.
 */
package com.valdador.pwfl.impl.assistant.condition;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.transition.Transition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.ButtonCondition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.Condition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.GroupCondition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.SimpleCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class ConditionCleanup {

    private ConditionCleanup() {}

    public static void rewriteAcceptButtonId(Condition condition, String oldId, String newId) {
        if (condition == null || oldId == null || newId == null) {
            return;
        }
        if (condition instanceof ButtonCondition buttonCondition) {
            // Only a leaf whose id equals oldId changes, and a null id on the leaf never matches.
            // Groups with a null list are skipped.
            if (oldId.equals(buttonCondition.getAcceptButtonId())) {
                buttonCondition.setAcceptButtonId(newId);
            }
        } else if (condition instanceof GroupCondition groupCondition && groupCondition.getConditions() != null) {
            for (Condition nested : groupCondition.getConditions()) {
                rewriteAcceptButtonId(nested, oldId, newId);
            }
        }
    }

    /**
     * Transitions without a condition are tolerated because the recursive call returns at once on
     * null.
     */
    public static void rewriteAcceptButtonIdInProcess(Process process, String oldId, String newId) {
        for (Transition transition : process.getTransitions()) {
            rewriteAcceptButtonId(transition.getCondition(), oldId, newId);
        }
    }

    /**
     * True only when the condition itself is a button condition with this id; a matching button
     * nested in a group yields false. acceptButtonId must not be null.
     */
    public static boolean isSoleButtonCondition(Condition condition, String acceptButtonId) {
        return condition instanceof ButtonCondition buttonCondition
                && acceptButtonId.equals(buttonCondition.getAcceptButtonId());
    }

    /**
     * Groups are rebuilt as new objects, while surviving leaves are returned as the same
     * instances. For example, AND[x-condition, y-condition] with x deleted returns just the
     * y-condition.
     */
    public static Optional<Condition> cleanVariableFromCondition(Condition condition, Set<String> variableIdsToDelete) {
        if (condition == null) {
            return Optional.empty();
        }

        if (condition instanceof GroupCondition groupCondition) {
            List<Condition> cleaned = new ArrayList<>();
            if (groupCondition.getConditions() != null) {
                for (Condition nested : groupCondition.getConditions()) {
                    cleanVariableFromCondition(nested, variableIdsToDelete).ifPresent(cleaned::add);
                }
            }
            // A group whose nested conditions were all removed, or which had none, disappears
            // entirely.
            if (cleaned.isEmpty()) {
                return Optional.empty();
            }
            // A group left with a single condition is replaced by that condition
            if (cleaned.size() == 1) {
                return Optional.of(cleaned.get(0));
            }
            // The original group is left unmodified, and the rebuilt group keeps its operator.
            return Optional.of(new GroupCondition(groupCondition.getOperator(), cleaned));
        }

        if (condition instanceof SimpleCondition simpleCondition) {
            if (simpleCondition.getVariableId() != null && variableIdsToDelete.contains(simpleCondition.getVariableId())) {
                return Optional.empty();
            }
            return Optional.of(simpleCondition);
        }

        // Other condition kinds, such as button conditions, are kept unchanged.
        return Optional.of(condition);
    }

    public static void cleanVariablesFromProcess(Process process, Set<String> variableIdsToDelete) {
        for (Transition transition : process.getTransitions()) {
            Condition condition = transition.getCondition();
            if (condition == null) {
                continue;
            }
            // An emptied tree leaves the transition with a null condition.
            transition.setCondition(cleanVariableFromCondition(condition, variableIdsToDelete).orElse(null));
        }
    }


    public static void rewriteVariableId(Condition condition, String oldId, String newId) {
        if (condition == null || oldId == null || newId == null) {
            return;
        }
        if (condition instanceof SimpleCondition simpleCondition) {
            if (oldId.equals(simpleCondition.getVariableId())) {
                simpleCondition.setVariableId(newId);
            }
        } else if (condition instanceof GroupCondition groupCondition && groupCondition.getConditions() != null) {
            for (Condition nested : groupCondition.getConditions()) {
                rewriteVariableId(nested, oldId, newId);
            }
        }
    }

    public static void rewriteVariableIdInProcess(Process process, String oldId, String newId) {
        for (Transition transition : process.getTransitions()) {
            rewriteVariableId(transition.getCondition(), oldId, newId);
        }
    }
}
