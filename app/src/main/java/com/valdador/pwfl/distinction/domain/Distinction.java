package com.valdador.pwfl.distinction.domain;

import com.valdador.pwfl.distinction.VariableDistinguishDisplayFormat;
import com.valdador.pwfl.distinction.VariableDistinguishDisplayType;

/** A distinction as it is saved for a view: its variable, its values, how it reads them and its colours. */
public record Distinction(Long viewId, String variableId, String variableName, String variableValue, String variableValue2,
        VariableDistinguishDisplayType displayType, VariableDistinguishDisplayFormat displayFormat, String color,
        String backgroundColor, String icon) {
}
