/*
 * Six comparison operators, each tied to the symbol written in condition text. Jackson writes an
 * operator as its symbol and reads back either the symbol or the constant name.
 */
package com.valdador.pwfl.api.workflow.process.map.transition.condition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A comparison of a simple condition, written as its operation in the condition text.
 */
public enum Operator {
    EQ("=="), NOT_EQ("!="), GT(">"), GE(">="), LT("<"), LE("<=");

    private final String operation;

    Operator(String operation) {
        this.operation = operation;
    }

    @JsonValue
    public String getOperation() {
        return operation;
    }

    @JsonCreator
    public static Operator of(String value) {
        for (Operator operator : values()) {
            // Both spellings match, so ">=" and "GE" both give GE. Any other value, null included,
            // falls through to the exception.
            if (operator.operation.equals(value) || operator.name().equals(value)) {
                return operator;
            }
        }
        throw new IllegalArgumentException("Unknown operator: " + value);
    }
}
