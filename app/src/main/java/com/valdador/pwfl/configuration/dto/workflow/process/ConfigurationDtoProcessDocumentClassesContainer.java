package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClass;

/**
 * Typed container of the document classes of an exported process.
 */
public class ConfigurationDtoProcessDocumentClassesContainer extends ConfigurationDtoContainer<ConfigurationDtoDocumentClass> {
}
