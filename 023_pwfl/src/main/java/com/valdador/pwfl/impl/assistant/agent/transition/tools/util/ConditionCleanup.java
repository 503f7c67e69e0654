package com.valdador.pwfl.impl.assistant.agent.transition.tools.util;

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

/**
 * Shared operations for keeping conditions in sync with the current state of the process map.
 *
 * Conditions reference other entities by id (a ButtonCondition references a button by its id,
 * a SimpleCondition references a variable by its id). When a variable is deleted, or when a button
 * or a variable is replaced, those references must be removed or updated, otherwise conditions
 * become dangling or stale.
 */
public final class ConditionCleanup {

    private ConditionCleanup() {
    }

    /**
     * Rewrites every ButtonCondition that refers to {@code oldButtonId} so it refers to
     * {@code newButtonId} instead.
     *
     * <p>Traverses the entire tree of GroupConditions recursively, finds all ButtonCondition instances
     * referencing the old button and replaces their acceptButtonId with the new one.
     *
     * @param condition the condition tree to traverse (potentially nested in GroupConditions)
     * @param oldButtonId the button id to replace
     * @param newButtonId the button id to use instead
     */
    public static void rewriteAcceptButtonId(Condition condition, String oldButtonId, String newButtonId) {
        // Any null argument makes this a no-op, so callers can pass transition.getCondition() as
        // is, even when a transition has no condition.
        if (condition == null || oldButtonId == null || newButtonId == null) {
            return;
        }
        // A ButtonCondition is a leaf. It is updated in place and the walk stops here; one that
        // refers to another button is left unchanged.
        if (condition instanceof ButtonCondition buttonCondition) {
            if (oldButtonId.equals(buttonCondition.getAcceptButtonId())) {
                buttonCondition.setAcceptButtonId(newButtonId);
            }
            return;
        }
        // Only GroupConditions are descended into. A group whose child list is null is skipped,
        // and other condition types are never touched.
        if (condition instanceof GroupCondition groupCondition && groupCondition.getConditions() != null) {
            for (Condition sub : groupCondition.getConditions()) {
                rewriteAcceptButtonId(sub, oldButtonId, newButtonId);
            }
        }
    }

    /**
     * Rewrites the stale {@code acceptButtonId} for every transition condition in the process.
     */
    public static void rewriteAcceptButtonIdInProcess(Process process, String oldButtonId, String newButtonId) {
        // Conditions are changed in place, so no transition is given a new condition object.
        for (Transition transition : process.getTransitions()) {
            rewriteAcceptButtonId(transition.getCondition(), oldButtonId, newButtonId);
        }
    }

    /**
     * @return {@code true} if the condition is a non-grouped ButtonCondition referring to the given
     *         button id (i.e. the whole condition is solely that button condition)
     */
    public static boolean isSoleButtonCondition(Condition condition, String acceptButtonId) {
        // Only a top-level ButtonCondition matches; the same button condition nested inside a
        // GroupCondition yields false. acceptButtonId must be non-null whenever condition is a
        // ButtonCondition.
        return condition instanceof ButtonCondition buttonCondition
                && acceptButtonId.equals(buttonCondition.getAcceptButtonId());
    }

    /**
     * Traverses the tree and removes SimpleCondition instances that refer to deleted variables.
     * If a GroupCondition becomes empty or single after removal, it is collapsed.
     *
     * @param condition the root condition to traverse
     * @param deletedVariableIds set of variable IDs that were deleted
     * @return Optional with the condition, or empty if it should be removed
     */
    public static Optional<Condition> cleanVariableFromCondition(Condition condition, Set<String> deletedVariableIds) {
        if (condition == null) {
            return Optional.empty();
        }

        // Groups are rebuilt, not edited: surviving children go into a fresh list, so the original
        // group's list is never modified.
        if (condition instanceof GroupCondition groupCondition) {
            List<Condition> cleanedConditions = new ArrayList<>();
            if (groupCondition.getConditions() != null) {
                for (Condition sub : groupCondition.getConditions()) {
                    cleanVariableFromCondition(sub, deletedVariableIds).ifPresent(cleanedConditions::add);
                }
            }

            // Collapse rules: a group with no survivors is removed, and a group with one survivor
            // is replaced by that child, dropping the operator. For example, with b and c deleted,
            // AND(a, b, c) becomes a, and AND(b, c) is removed entirely.
            if (cleanedConditions.isEmpty()) {
                return Optional.empty();
            }
            if (cleanedConditions.size() == 1) {
                return Optional.of(cleanedConditions.get(0));
            }
            // Two or more survivors get a new GroupCondition with the original operator. Children
            // that were not removed are reused as the same objects.
            return Optional.of(new GroupCondition(groupCondition.getOperator(), cleanedConditions));
        }

        if (condition instanceof SimpleCondition simpleCondition) {
            // A SimpleCondition with a null variableId is always kept. deletedVariableIds must be
            // non-null when a SimpleCondition is reached.
            if (simpleCondition.getVariableId() != null && deletedVariableIds.contains(simpleCondition.getVariableId())) {
                return Optional.empty();
            }
            return Optional.of(simpleCondition);
        }

        // Any other condition type, including ButtonCondition, passes through unchanged.
        return Optional.of(condition);
    }

    /**
     * Removes conditions that reference deleted variables from all transitions in the process.
     * Transitions whose conditions become empty keep their redirection but lose the condition.
     *
     * @param process the process to clean up
     * @param deletedVariableIds set of variable IDs that were deleted
     */
    public static void cleanVariablesFromProcess(Process process, Set<String> deletedVariableIds) {
        for (Transition transition : process.getTransitions()) {
            Condition condition = transition.getCondition();
            if (condition == null) {
                continue;
            }
            // A fully removed condition is stored as null. The transition itself stays in the
            // process.
            transition.setCondition(
                    cleanVariableFromCondition(condition, deletedVariableIds).orElse(null)
            );
        }
    }

    /**
     * Rewrites every SimpleCondition that refers to {@code oldVariableId} so it refers to
     * {@code newVariableId} instead.
     *
     * <p>Traverses the entire tree of GroupConditions recursively, finds all SimpleCondition instances
     * referencing the old variable and replaces their variableId with the new one.
     *
     * @param condition the condition tree to traverse (potentially nested in GroupConditions)
     * @param oldVariableId the variable id to replace
     * @param newVariableId the variable id to use instead
     */
    public static void rewriteVariableId(Condition condition, String oldVariableId, String newVariableId) {
        if (condition == null || oldVariableId == null || newVariableId == null) {
            return;
        }
        // This mirrors rewriteAcceptButtonId. A SimpleCondition is a leaf updated in place, and
        // ButtonConditions are ignored.
        if (condition instanceof SimpleCondition simpleCondition) {
            if (oldVariableId.equals(simpleCondition.getVariableId())) {
                simpleCondition.setVariableId(newVariableId);
            }
            return;
        }
        if (condition instanceof GroupCondition groupCondition && groupCondition.getConditions() != null) {
            for (Condition sub : groupCondition.getConditions()) {
                rewriteVariableId(sub, oldVariableId, newVariableId);
            }
        }
    }

    /**
     * Rewrites the stale {@code variableId} for every transition condition in the process.
     */
    public static void rewriteVariableIdInProcess(Process process, String oldVariableId, String newVariableId) {
        for (Transition transition : process.getTransitions()) {
            rewriteVariableId(transition.getCondition(), oldVariableId, newVariableId);
        }
    }
}
