/*
 * Wraps a function call that must return BOOLEAN, evaluates it as a yes/no condition, and turns
 * any failure of the call into a ConditionException.
 */
package com.valdador.pwfl.component;

import com.valdador.pwfl.component.exception.ConditionException;
import com.valdador.pwfl.core.function.FunctionCall;
import com.valdador.pwfl.core.type.Types;

import org.springframework.util.Assert;

public class Condition {

    private final FunctionCall conditionFn;

    public Condition(FunctionCall conditionFn) {
        Assert.notNull(conditionFn, "[Assertion failed] - this argument is required; it must not be null");
        // The return type is checked once here so that isFulfilled can cast the result to Boolean.
        Assert.isTrue(conditionFn.getReturnType().equals(Types.BOOLEAN),
                "[Assertion failed] - this expression must be true");
        this.conditionFn = conditionFn;
    }

    public FunctionCall getConditionFn() {
        return conditionFn;
    }

    public boolean isFulfilled() {
        // A null result fails on unboxing inside the try and is therefore also reported as a
        // ConditionException naming the function.
        try {
            return (Boolean) conditionFn.call();
        } catch (Exception e) {
            throw new ConditionException(conditionFn.getFunction(), e.getMessage(), e);
        }
    }
}
