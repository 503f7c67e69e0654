/*
 * Typed container for the document views of one process; it adds nothing beyond its superclass.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentViewsContainer extends ConfigurationDtoContainer<ConfigurationDtoDocumentView> {
}
