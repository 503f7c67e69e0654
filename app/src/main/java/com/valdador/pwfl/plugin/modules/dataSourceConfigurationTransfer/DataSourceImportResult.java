package com.valdador.pwfl.plugin.modules.dataSourceConfigurationTransfer;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * How many declarations an import added and how many it wrote over.
 */
@Getter
@AllArgsConstructor
public class DataSourceImportResult {

    private final int numberOfImportedSources;
    private final int numberOfOverwrittenSources;
}
