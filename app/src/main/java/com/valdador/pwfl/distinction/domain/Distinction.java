package com.valdador.pwfl.distinction.domain;

import com.valdador.pwfl.distinction.VariableDistinguishDisplayFormat;
import com.valdador.pwfl.distinction.VariableDistinguishDisplayType;

import java.util.List;

/** A distinction as it is saved for a view: its variable, the conditions its value meets, how it reads it, its colours and icon. */
public record Distinction(Long viewId, String variableId, String variableName, List<Condition> conditions,
        VariableDistinguishDisplayType displayType, VariableDistinguishDisplayFormat displayFormat, String color,
        String backgroundColor, byte[] icon) {
}
