/*
 * Holds the private views and adds nothing to the generic container.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoViewsPrivateContainer extends ConfigurationDtoContainer<ConfigurationDtoView>{

}
