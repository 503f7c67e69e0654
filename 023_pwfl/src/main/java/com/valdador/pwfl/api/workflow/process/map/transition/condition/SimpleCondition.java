package com.valdador.pwfl.api.workflow.process.map.transition.condition;

import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.VariableType;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public final class SimpleCondition extends Condition {
    private String variableId;
    private Operator operator;
    private String value;

    @Override
    public Optional<String> toConditionText(Process process, Activity sourceActivity) {
        if (operator == null) {
            return Optional.empty();
        }

        // Empty when no process variable has this id. Only STRING variables get the value quoted,
        // its backslashes and apostrophes escaped. Others insert it raw: amount with operation >
        // and value 10 gives ( amount > 10 ).
        return process.getVariables().stream()
                .filter(variable -> variable.getId().equals(variableId))
                .findFirst()
                .map(variable -> {
                    if (variable.getType() == VariableType.STRING) {
                        return String.format("( %s %s '%s' )", variableId, operator.getOperation(),
                                value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'"));
                    }
                    return String.format("( %s %s %s )", variableId, operator.getOperation(), value);
                });
    }
}
