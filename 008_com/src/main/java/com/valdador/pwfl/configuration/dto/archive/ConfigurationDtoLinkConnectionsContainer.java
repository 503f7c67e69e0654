/*
 * Typed container for link connections, with no added behavior.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoLinkConnectionsContainer
        extends ConfigurationDtoContainer<ConfigurationDtoLinkConnection> {
}
