package com.valdador.pwfl.web.dto.workflow.process.map.condition;

/**
 * A condition of a transition in a process map, as the editor sends it.
 */
public abstract class ConditionDto {
}
