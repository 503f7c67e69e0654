package com.valdador.pwfl.configuration;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoRoot;

import java.util.List;

/**
 * Every import takes the default password and the default group of the imported users along with
 * the configuration. Overwrite is offered in both styles; deactivating the imported scheduled tasks
 * can be declined only on the variant that returns results.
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
     * @param defaultPassword password of the imported users
     * @param defaultGroup    group the imported users join
     */
    void importConfiguration(ConfigurationDtoRoot configuration, String defaultPassword, String defaultGroup);

    /**
     * Import configuration and return imported elements
     *
     * @param configuration configuration root object
     * @param defaultPassword password of the imported users
     * @param defaultGroup    group the imported users join
     *
     * @return result elements
     */
    ConfigurationTransferResult importConfigurationWithResults(ConfigurationDtoRoot configuration, String defaultPassword, String defaultGroup);

    /**
     * Import configuration
     *
     * @param configuration configuration root object
     * @param defaultPassword password of the imported users
     * @param defaultGroup    group the imported users join
     * @param overwrite     overwrite already existing nodes
     */
    void importConfiguration(ConfigurationDtoRoot configuration, String defaultPassword, String defaultGroup, boolean overwrite);

    /**
     * Import configuration and return imported elements
     *
     * @param configuration configuration root object
     * @param defaultPassword password of the imported users
     * @param defaultGroup    group the imported users join
     * @param deactivateScheduledTasks keep the imported scheduled tasks inactive
     * @param overwrite     overwrite already existing nodes
     *
     * @return result elements
     */
    ConfigurationTransferResult importConfigurationWithResults(ConfigurationDtoRoot configuration, String defaultPassword, String defaultGroup,
                                                               boolean deactivateScheduledTasks, boolean overwrite);
}
