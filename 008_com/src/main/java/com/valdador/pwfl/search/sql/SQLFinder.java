/*
 * Runs an SQLBuilder's query and returns rows as maps keyed by name or as instances of a result
 * class; the start and limit overloads return a CountedResult.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.CountedResult;

import java.util.List;
import java.util.Map;

public interface SQLFinder {
	
	List<Map<String, Object>> find(SQLBuilder builder);
	
	CountedResult<Map<String, Object>> find(SQLBuilder builder, Integer start, Integer limit);
	
	<T> List<T> find(SQLBuilder builder, Class<T> resultClass);
	
	<T> CountedResult<T> find(SQLBuilder builder, Class<T> resultClass, Integer start, Integer limit);

}
