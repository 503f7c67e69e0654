/*
 * Archive-level DTO grouping four child containers: devices, directories, document classes and
 * links.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Data;

@Data
public final class ConfigurationDtoArchiveContainer extends ConfigurationDtoConfigObject {

    private final ConfigurationDtoDevicesContainer devices = new ConfigurationDtoDevicesContainer();
    private final ConfigurationDtoDirectoriesContainer directories = new ConfigurationDtoDirectoriesContainer();
    private final ConfigurationDtoDocumentClassesContainer docClasses = new ConfigurationDtoDocumentClassesContainer();
    private final ConfigurationDtoLinksContainer links = new ConfigurationDtoLinksContainer();

    public ConfigurationDtoArchiveContainer() {
        this.getMetadata().setConfigContainer(true);
    }

}
