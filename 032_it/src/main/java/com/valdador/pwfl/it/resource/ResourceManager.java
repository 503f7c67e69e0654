/*
 * Common base that every creator interface extends, marked as a deployment resource.
 */
package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

@DeploymentResource
public interface ResourceManager {

	void removeAll() throws Exception;
	
	boolean creates(Class<?> dictionaryItemType);
	
}
