/*
 * Returns a counted page of T for search text, offset and limit, and reports a name and a field
 * name.
 */
package com.valdador.pwfl.plugin.plusproject.api;

import com.valdador.pwfl.search.CountedResult;

public interface DataProvider<T> {
	
	public CountedResult<T> getData(String searchText, Integer offset, Integer limit);

	public String getName();
	
	public String getFieldName();
	
}
