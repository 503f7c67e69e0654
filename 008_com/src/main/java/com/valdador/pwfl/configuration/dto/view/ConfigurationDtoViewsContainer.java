/*
 * Groups views into a private and a public container, both created with the object, and marks its
 * own metadata as a configuration container when constructed.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfigurationDtoViewsContainer extends ConfigurationDtoConfigObject {
	
	private ConfigurationDtoViewsPrivateContainer privateViews = new ConfigurationDtoViewsPrivateContainer();
	private ConfigurationDtoViewsPublicContainer publicViews = new ConfigurationDtoViewsPublicContainer();
	
	public ConfigurationDtoViewsContainer() {
		super();
		getMetadata().setConfigContainer(true);
	}
}
