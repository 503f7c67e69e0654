/*
 * Declares two constants, AND and OR, with no fields or behavior.
 */
package com.valdador.pwfl.workflow.process.map.transition.condition;

public enum ConditionJoinType {

    AND,
    OR

}
