/*
 * Declares queries for system parameters with Long ids and for their categories, added to the
 * lookups inherited from BaseFinder.
 */
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

public interface SystemParameterFinder extends BaseFinder<SystemParameter, Long>{
 
	/**
	 * Omitted varargs arrive as an empty array.
	 */
	List<Category> getAllCategories(String ...excluded);
	List<SystemParameter> findByCategory(String category, String ... notReadable);
	Category findCategory(String key, String ... notReadable);

	/**
	 * Parameters the pages may show: neither hidden nor passwords.
	 */
	List<SystemParameter> getPublicSystemParameters();
}
