package com.valdador.pwfl.configuration;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoRoot;

import java.util.List;

/**
 * Every import takes the user's login and password along with the configuration. Overwrite is
 * offered in both styles, but ignoreMissingParent exists only on the variant that returns results.
 */
public interface ConfigurationImportService {

    /**
     * This has the same signature as ConfigurationExportService.removeUnnecessaryElements, so
     * import code can call it without the export service.
     */
    List<String> removeUnnecessaryElements(ConfigurationDtoRoot configuration);

    /**
     * Import configuration
     *
     * @param configuration configuration root object
     * @param login         users login
     * @param password      users password
     */
    void importConfiguration(ConfigurationDtoRoot configuration, String login, String password);

    /**
     * Import configuration and return imported elements
     *
     * @param configuration configuration root object
     * @param login         users login
     * @param password      users password
     *
     * @return result elements
     */
    ConfigurationTransferResult importConfigurationWithResults(ConfigurationDtoRoot configuration, String login, String password);

    /**
     * Import configuration
     *
     * @param configuration configuration root object
     * @param login         users login
     * @param password      users password
     * @param overwrite     overwrite already existing nodes
     */
    void importConfiguration(ConfigurationDtoRoot configuration, String login, String password, boolean overwrite);

    /**
     * Import configuration and return imported elements
     *
     * @param configuration configuration root object
     * @param login         users login
     * @param password      users password
     * @param overwrite     overwrite already existing nodes
     *
     * @return result elements
     */
    ConfigurationTransferResult importConfigurationWithResults(ConfigurationDtoRoot configuration, String login, String password,
                                                               boolean overwrite, boolean ignoreMissingParent);
}
