package com.valdador.pwfl.datasource.rest;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of the tree chosen for export: a declaration by its id, or a definition (a data source
 * type) standing for all its declarations.
 */
@Getter
@Setter
@NoArgsConstructor
public class DataSourceExportDto {

    private String id;
    private boolean definition;
}
