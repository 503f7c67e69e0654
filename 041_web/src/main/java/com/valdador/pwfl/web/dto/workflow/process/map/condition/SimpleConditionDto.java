/*
 * Carries one transition condition between the web layer and the domain SimpleCondition: the
 * accept button, the variable, the operator and the comparison value, exposed through
 * Lombok-generated getters and setters.
 */
package com.valdador.pwfl.web.dto.workflow.process.map.condition;

import com.valdador.pwfl.api.workflow.process.map.transition.condition.Operator;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class SimpleConditionDto extends ConditionDto {
    private String acceptButtonId;
    private String variableId;
    private Operator operator;
    private String value;

    /**
     * Names the constructor parameters, so a binder that reads these bean names can build the
     * object through this constructor.
     */
    @ConstructorProperties({"acceptButtonId", "variableId", "operator", "value"})
    public SimpleConditionDto(final String acceptButtonId, final String variableId, final Operator operator,
            final String value) {
        this.acceptButtonId = acceptButtonId;
        this.variableId = variableId;
        this.operator = operator;
        this.value = value;
    }
}
