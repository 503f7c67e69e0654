package com.valdador.pwfl.plugin.plusproject.api;

import java.util.Collection;

/**
 * DataProviderServiceImpl fills the collection once, when the Spring context starts.
 */
public interface DataProviderService {

	/**
	 * Get all data providers available in application.
	 */
	public Collection<DataProvider<?>> getCustomDataProviders();
	
}
