package com.valdador.pwfl.datasource.rest;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A data source component as the list of definitions shows it.
 */
@Getter
@AllArgsConstructor
public class DataSourceTypeDto {

    private final String id;
    private final String name;
    private final String description;
}
