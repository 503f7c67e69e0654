package com.valdador.pwfl.distinction.dto;

import com.valdador.pwfl.distinction.domain.Condition;

import java.util.List;

import lombok.Data;

/**
 * A distinction of search results: the variable, the conditions its value meets, how it reads it
 * (display type and format by their aliases), the colours of its rows and its icon.
 */
@Data
public class DistinctionDto {
    private Long id;
    private Long viewId;
    private String variableId;
    private String variableName;
    private List<Condition> conditions;
    private String displayType;
    private String displayFormat;
    private String color;
    private String backgroundColor;
    private byte[] icon;
}
