/*
 * Typed container for links, adding nothing.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoLinksContainer extends ConfigurationDtoContainer<ConfigurationDtoLink> {
}
