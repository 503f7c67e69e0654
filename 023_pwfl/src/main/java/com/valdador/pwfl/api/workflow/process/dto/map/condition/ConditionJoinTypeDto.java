/*
 * Transfer-layer choice of AND or OR for joining conditions.
 */
package com.valdador.pwfl.api.workflow.process.dto.map.condition;

public enum ConditionJoinTypeDto {

    AND,
    OR
}
