package com.valdador.pwfl.datasource;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;

import java.util.Map;
import java.util.Set;

/**
 * A data source that runs the single operation it was configured with, through execute.
 */
public interface DataSourceInstance {
	
	/**
	 * Same as the three-argument execute without filters. AbstractDataSourceInstance passes an
	 * empty filter map here.
	 */
	CountedResult<Map<String, Object>> execute(Map<String,String> inputParams, Pagination limits);
	
	/**	
	 * Executes data source basing on {@link DataSourceOperation} that was declared.
	 * 
	 * 	If {@link DataSourceOperation} was:
	 * 		- "READ" - get content with pagination number used to get counter of items with particular inputParams 
	 * 		- "INSERT" - insert items into data source
	 * 		- "UPDATE" - update items in data source
	 * 		- "DELETE" - delete items from data source
	 * 
	 * @param inputParams		input parameters
	 * @param filters		input filters
	 * @param limits		pagination values
	 * @return counted result of the operation
	 */
	CountedResult<Map<String, Object>> execute(Map<String,String> inputParams, Map<String,String> filters, Pagination limits);
    
    /**
     * @deprecated Use method {@link #execute(Map, Map, Pagination)} instead
     */
	@Deprecated
    CountedResult<Map<String, Object>> getCountedData(Map<String,String> inputParams, Pagination limits);
    
    /**
     * @deprecated Use method {@link #execute(Map, Map, Pagination)} instead
     */
	@Deprecated
    CountedResult<Map<String, Object>> getCountedData(Map<String,String> inputParams, Map<String,String> filters, Pagination limits);
    
    /**
     * @deprecated Use method {@link #execute(Map, Map, Pagination)} instead
     */
    @Deprecated
	void save(Map<String, Object> inputParams);
	
    /**
     * @deprecated Use method {@link #execute(Map, Map, Pagination)} instead
     */
    @Deprecated
	void update(Map<String, Object> inputParams);
	
    /**
     * @deprecated Use method {@link #execute(Map, Map, Pagination)} instead
     */
    @Deprecated
	void delete(Map<String, Object> inputParams);
	
	/**
	 * The parameter sets are declared by each data source; AbstractDataSourceInstance leaves both
	 * to subclasses.
	 */
	Set<DataSourceParameter> getInputParameters();
	
	Set<DataSourceParameter> getOutputParameters();

}
