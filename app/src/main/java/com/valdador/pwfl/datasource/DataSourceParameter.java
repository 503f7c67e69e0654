package com.valdador.pwfl.datasource;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * An input or output parameter of a data source, by id, with its name and type name.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
public class DataSourceParameter {

    private final String id;
    private final String name;
    private final String type;
}
