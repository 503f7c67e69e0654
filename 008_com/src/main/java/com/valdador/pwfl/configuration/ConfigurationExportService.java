/*
 * Contract for configuration export: one call returns the entries of a single ConfigurationTypes
 * category, and the others prune, validate or supply a ConfigurationDtoRoot.
 */
package com.valdador.pwfl.configuration;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoRoot;

import java.util.List;

public interface ConfigurationExportService {

    public List<String> removeUnnecessaryElements(ConfigurationDtoRoot configuration);

    public ConfigurationDtoRoot getBaseConfiguration();

    public List<?> exportConfiguration(ConfigurationTypes whatToExport);

    public ConfigurationDtoRoot validConfig(ConfigurationDtoRoot configuration);
}
