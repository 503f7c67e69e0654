/*
 * Typed container for document classes that adds no behavior of its own.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassesContainer
        extends ConfigurationDtoContainer<ConfigurationDtoDocumentClass> {
}
