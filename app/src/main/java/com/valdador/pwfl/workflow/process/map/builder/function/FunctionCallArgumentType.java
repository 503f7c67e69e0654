package com.valdador.pwfl.workflow.process.map.builder.function;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The types a function call argument of the plan is given in.
 */
public final class FunctionCallArgumentType {

    private FunctionCallArgumentType() {
    }

    public enum Type {
        @JsonProperty("string")
        STRING
    }
}
