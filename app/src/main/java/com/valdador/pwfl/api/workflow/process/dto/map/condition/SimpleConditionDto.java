/*
 * One comparison of a variable, named by its id, with a value through an operator, as a final
 * subclass of ConditionDto with Lombok getters and setters.
 */
package com.valdador.pwfl.api.workflow.process.dto.map.condition;

import com.valdador.pwfl.api.workflow.process.map.transition.condition.Operator;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class SimpleConditionDto extends ConditionDto {

    private String variableId;
    private Operator operator;
    private String value;

    @ConstructorProperties({"variableId", "operator", "value"})
    public SimpleConditionDto(String variableId, Operator operator, String value) {
        this.variableId = variableId;
        this.operator = operator;
        this.value = value;
    }
}
