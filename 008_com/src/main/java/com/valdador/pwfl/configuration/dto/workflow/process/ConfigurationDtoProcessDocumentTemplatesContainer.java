/*
 * Typed container for the document templates of a process, with no behaviour of its own.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessDocumentTemplatesContainer
        extends ConfigurationDtoContainer<ConfigurationDtoProcessDocumentTemplate> {
}
