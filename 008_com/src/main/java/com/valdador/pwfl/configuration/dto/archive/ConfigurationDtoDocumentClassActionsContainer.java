/*
 * Container whose list holds document class action DTOs, with inherited selection filtering.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDocumentClassActionsContainer extends ConfigurationDtoContainer<ConfigurationDtoDocumentClassAction> {
}
