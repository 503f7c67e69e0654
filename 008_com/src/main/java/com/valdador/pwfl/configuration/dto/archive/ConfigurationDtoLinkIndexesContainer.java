/*
 * Typed container for link indexes, with no added behavior.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoLinkIndexesContainer extends ConfigurationDtoContainer<ConfigurationDtoLinkIndex> {
}
