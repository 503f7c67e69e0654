/*
 * Runs a data source instance by its operation: `execute` sends READ to `getCountedData` and sends
 * INSERT, UPDATE and DELETE to `save`, `update` or `delete`. Those three write methods get a
 * LinkedHashMap copy of the input params. Every path other than READ returns an empty result with
 * a count of zero. The id, operation and replace character are filled by package-level setters
 * that only write an unset value, so the first value set sticks. Subclasses supply the parameter
 * sets and override the methods they need.
 */
package com.valdador.pwfl.datasource;

import com.google.common.collect.Maps;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractDataSourceInstance implements DataSourceInstance {

    private String dataSourceId;
    
    private DataSourceOperation operation;
    
    private String replaceSemicolonsChar;

    /**
     * Blank counts as unset, so an id of only whitespace is replaced, while a non-blank id is
     * never overwritten.
     */
    void setDataSourceIdIfEmpty(String dataSourceId) {
        if (StringUtils.isBlank(this.dataSourceId)) {
            this.dataSourceId = dataSourceId;
        }
    }
    
    void setDataSourceOperationIfEmpty(DataSourceOperation operation) {
        if (this.operation == null) {
            this.operation = operation;
        }
    }
    
    /**
     * Only null counts as unset here, unlike the blank check for the id.
     */
    void setDataSourceReplaceSemicolonsCharIfEmpty(String replaceSemicolonsChar) {
        if (this.replaceSemicolonsChar == null) {
            this.replaceSemicolonsChar = replaceSemicolonsChar;
        }
    }
    
    @Override
    public CountedResult<Map<String, Object>> execute(Map<String,String> inputParams, Pagination limits){
    	// Passes an empty mutable filter map, so callers need not supply filters.
    	return execute(inputParams, new HashMap<String,String>(), limits);
    }

	@Override
	public CountedResult<Map<String, Object>> execute(Map<String, String> inputParams, Map<String, String> filters, Pagination limits){
	    // `operation` must be set before this runs; a switch on a null enum throws
	    // NullPointerException.
	    switch (operation) {
			case READ:
				return getCountedData(inputParams, filters, limits);
			case INSERT:
				// Copying into a LinkedHashMap keeps the caller's key order and turns the String
				// values into the Object-valued map the write methods take.
				save(Maps.newLinkedHashMap(inputParams));
				break;
			case UPDATE:
				update(Maps.newLinkedHashMap(inputParams));
				break;
			case DELETE:
				delete(Maps.newLinkedHashMap(inputParams));
				break;
			default:
				break;
		}
	    // Reached for each write operation, so a write reports 0 items and no rows.
	    return new CountedResult<Map<String,Object>>(0L, new ArrayList<Map<String,Object>>());
	}
    
    @Override
    @Deprecated
    public CountedResult<Map<String, Object>> getCountedData(Map<String, String> inputParams, Pagination limits){
    	// Same as the three-argument form with no filters.
    	return getCountedData(inputParams, Maps.<String,String>newHashMap(), limits);
    }
    
    /**
     * @deprecated Use method {@link #execute(Map, Map, Pagination)} instead
     */
    @Override
    @Deprecated
    public CountedResult<Map<String, Object>> getCountedData(Map<String, String> inputParams, Map<String, String> filters, Pagination limits) {
        // The base returns null, so a READ on a subclass that does not override this makes
        // `execute` return null.
        return null;
    }
    
    /**
     * @deprecated Data source model does not support "save" operation anymore
     */
    @Override
    @Deprecated
    public void save(Map<String, Object> inputParams) {
    }

    /**
     * @deprecated Data source model does not support "update" operation anymore
     */
    @Override
    @Deprecated
    public void update(Map<String, Object> inputParams) {
    }

    /**
     * @deprecated Data source model does not support "delete" operation anymore
     */
    @Override
    @Deprecated
    public void delete(Map<String, Object> inputParams) {
    }

    @Override
    public abstract Set<DataSourceParameter> getInputParameters();

    @Override
    public abstract Set<DataSourceParameter> getOutputParameters();

    public String getDataSourceId() {
        return dataSourceId;
    }
    
	public DataSourceOperation getOperation() {
		return operation;
	}
	
	public String getReplaceSemicolonsChar() {
		return replaceSemicolonsChar;
	}
}
