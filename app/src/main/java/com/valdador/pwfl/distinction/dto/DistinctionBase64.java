package com.valdador.pwfl.distinction.dto;

import lombok.Data;

/** A distinction as the client sends it, its values Base64-encoded. */
@Data
public class DistinctionBase64 {
    private Long id;
    private Long viewId;
    private String variableId;
    private String variableName;
    private String variableValue;
    private String variableValue2;
    private String variableFormat;
    private String variableViewType;
    private String color;
    private String backgroundColor;
    private String icon;
}
