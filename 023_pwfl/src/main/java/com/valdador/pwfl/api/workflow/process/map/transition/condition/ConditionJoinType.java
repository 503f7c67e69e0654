/*
 * Says how the members of a condition group are joined: AND or OR.
 */
package com.valdador.pwfl.api.workflow.process.map.transition.condition;

public enum ConditionJoinType {
    AND, OR
}
