/*
 * Adapts ClientDataChooser to the SimpleDataFinder interface. Fixed parameters are added with
 * addQueryParam and stay in mCriteria across calls. On each find, the filter values are merged
 * into the same map and every name in filterFields is given at least an empty string. The query
 * name is passed as the "NameForQuery" custom key. The string rows that come back are converted to
 * object maps and wrapped with the total count in a CountedResult.
 */
package com.valdador.pwfl.client.tools;

import com.valdador.cuf.search.custom.SimpleDataFinder;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SimpleFilter;
import com.valdador.pwfl.search.Sorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Filter values from earlier find calls are removed from mCriteria before each new find call.
 */
public class ClientCUFWindowDataGetter implements SimpleDataFinder{
	private String nameForQuery;
	private Map<String,String> mCriteria;
	private String[] filterFields;
	/**
	 * Keys written by the last setQueryParams call. If a filter uses a key that addQueryParam also
	 * set, the filter value replaces it, and the key is then removed on the next find.
	 */
	private Set<String> filterKeys = new HashSet<String>();
	private static Logger log = Logger.getLogger(ClientCUFWindowDataGetter.class);
	
	public ClientCUFWindowDataGetter(String nameForQuery,String[] filterFields)
	{
		this.nameForQuery = nameForQuery;
		mCriteria = new HashMap<String, String>();
		this.filterFields = filterFields;
	}
	
	public void addQueryParam(String id,String value)
	{
		mCriteria.put(id, value);
	}

	@Override
	public CountedResult<Map<String, Object>> find(List<SimpleFilter> filters,
			List<Sorter> sorters, Integer start, Integer limit) {
		setQueryParams(filters);
		ClientDataChooser cdc = new ClientDataChooser();
		Map<String,String> mCustomKeys = new HashMap<String, String>();
		mCustomKeys.put("NameForQuery", nameForQuery);
		// A null start or limit throws NullPointerException when unboxed to int. The empty strings
		// mean no sort property and no sort order.
		List<Map<String,String>> dcResult = cdc.getDataChooserResult(start, limit, "", "", mCriteria, mCustomKeys);
		// The size is the count of the query cdc has just run.
		int size = cdc.getDataChooserResultSize();
		return convertToCountedResult(dcResult,size);
	}
	
	private void setQueryParams(List<SimpleFilter> filters)
	{
		for (String key : filterKeys)
		{
			mCriteria.remove(key);
		}
		filterKeys.clear();
		for (SimpleFilter filter : filters) 
		{
			// A filter with a null value throws NullPointerException here.
			mCriteria.put(filter.getProperty(), filter.getValue().toString());
			filterKeys.add(filter.getProperty());
		}
		for (String id : filterFields) 
		{
			// Fills every filter field that has no value with an empty string, so the query
			// receives a value for each of them.
			if(mCriteria.get(id) == null)
			{
				mCriteria.put(id, "");
			}
		}
		
		log.debug(mCriteria);
	}

	private CountedResult<Map<String, Object>> convertToCountedResult(
			List<Map<String, String>> dcResult,int size) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, String> record : dcResult) 
		{
			// Each string-valued row is converted by ClientParserTools.parseToMapObjectValues, and
			// the result keeps the row order.
			result.add(ClientParserTools.parseToMapObjectValues(record));
		}
		CountedResult<Map<String, Object>> countedResult = new CountedResult<Map<String, Object>>();
		countedResult.setTotal(size);
		countedResult.setData(result);
		return countedResult;
	}

}
