package com.valdador.pwfl.datasource.rest;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A declared reading data source a chooser can take its values from, with its text columns.
 */
@Getter
@AllArgsConstructor
public class DataSourceChooserOptionDto {

    private final String id;
    private final String name;
    private final List<DataSourceChooserParameterDto> parameters;
}
