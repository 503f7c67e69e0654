/*
 * Singleton type for workflow variables with no default value. It evaluates a variable to the
 * variable's own value and type, and it cannot be parsed from text.
 */
package com.valdador.pwfl.core.type;

import com.valdador.pwfl.workflow.variable.Variable;

public class VariableType extends TypeBase<Variable> implements EvaluableType<Variable> {

    public static final VariableType INSTANCE = new VariableType();

    private VariableType() {
        super(Variable.class, null);
    }

    @Override
    public String name() {
        return "variable";
    }

    @Override
    public Type<?> evaluatedType(Variable value) {
        return value.getType();
    }

    @Override
    public <V> V evaluate(Variable value) {
        return value.getValue();
    }

    @Override
    public Variable convert(String value) throws IllegalArgumentException {
        // Always throws, because a variable cannot be made from a string.
        throw new IllegalArgumentException("You cannot convert String to Variable!");
    }

}
