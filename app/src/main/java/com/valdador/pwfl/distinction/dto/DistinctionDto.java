package com.valdador.pwfl.distinction.dto;

import lombok.Data;

/**
 * A distinction of search results: the variable, the value it holds (or the range of the two values),
 * how it reads them (display type and format by their aliases) and the colours of its rows.
 */
@Data
public class DistinctionDto {
    private Long id;
    private Long viewId;
    private String variableId;
    private String variableName;
    private String variableValue;
    private String variableValue2;
    private String displayType;
    private String displayFormat;
    private String color;
    private String backgroundColor;
    private String icon;
}
