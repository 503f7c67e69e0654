/*
 * Holds the public views, with no behaviour beyond the generic container.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoViewsPublicContainer extends ConfigurationDtoContainer<ConfigurationDtoView>{

}
