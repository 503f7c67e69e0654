package com.valdador.pwfl.datasource.rest;

import com.valdador.pwfl.datasource.DataSourceParameter;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A declaration being tried before it is saved: the key its rows are read under, and the
 * parameters of the data source it makes.
 */
@Getter
@AllArgsConstructor
public class TemporaryDataSource {

    private final String uuid;
    private final Set<DataSourceParameter> inputParameters;
    private final Set<DataSourceParameter> outputParameters;
}
