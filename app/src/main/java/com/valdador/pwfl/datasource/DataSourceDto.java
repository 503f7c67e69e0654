package com.valdador.pwfl.datasource;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A declaration with the input and output parameters of the data source it makes.
 */
@Getter
@AllArgsConstructor
public class DataSourceDto {

    private final DataSourceDeclarationDto declaration;
    private final Set<DataSourceParameter> inputParameters;
    private final Set<DataSourceParameter> outputParameters;
}
