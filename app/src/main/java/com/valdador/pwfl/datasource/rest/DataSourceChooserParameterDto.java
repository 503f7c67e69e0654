package com.valdador.pwfl.datasource.rest;

import com.valdador.pwfl.datasource.DataSourceParameter;

import lombok.Getter;

/**
 * An output column a chooser can offer the values of.
 */
@Getter
public class DataSourceChooserParameterDto {

    private final String id;
    private final String name;

    public DataSourceChooserParameterDto(DataSourceParameter parameter) {
        this.id = parameter.getId();
        this.name = parameter.getName();
    }
}
