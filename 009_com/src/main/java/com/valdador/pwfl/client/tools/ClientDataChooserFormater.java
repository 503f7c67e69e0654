/*
 * Filters, sorts and pages a list of string-map records in memory. A record is kept only if one of
 * the listed fields contains the key value, compared in upper case. Kept records are ordered by
 * one column with a Polish collator and then cut to the window from nStartItem to nStartItem plus
 * nLimit. getLastSearchSize returns the count after filtering and before paging, for use as the
 * total. The constructors without a key value leave the key empty, so no filtering happens unless
 * setDCKeyValueFromCriteria supplies one. If any step throws, formatDataChooserData logs the error
 * and returns the input list unchanged.
 */
package com.valdador.pwfl.client.tools;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientDataChooserFormater {
	private static Logger log =
	Logger.getLogger(ClientDataChooserFormater.class);
	
	private String sDCKeyValueUpper;
	private List<String> fieldsFilterByFieldValue;
	private String sSortColumnName;
	private int nStartItem;
	private int	nLimit;
	private int size;

	public ClientDataChooserFormater(String sDCKeyValue,
			List<String> fieldsFilterByFieldValue, String sSortColumnName,
			int nStartItem, int nLimit) {
		// A null key value throws NullPointerException here.
		this.sDCKeyValueUpper = sDCKeyValue.toUpperCase();
		this.fieldsFilterByFieldValue = fieldsFilterByFieldValue;
		this.sSortColumnName = sSortColumnName;
		this.nStartItem = nStartItem;
		this.nLimit = nLimit;
	}

	public ClientDataChooserFormater(String sSortColumnName, int nStartItem, int nLimit)	
	{
		this.sDCKeyValueUpper = "";
		this.fieldsFilterByFieldValue = new ArrayList<String>();
		this.sSortColumnName = sSortColumnName;
		this.nStartItem = nStartItem;
		this.nLimit = nLimit;
	}
	
	public ClientDataChooserFormater(String sSortColumnName,String sFilterColumnName, int nStartItem, int nLimit)
	{
		this.sDCKeyValueUpper = "";
		this.fieldsFilterByFieldValue = new ArrayList<String>();
		this.fieldsFilterByFieldValue.add(sFilterColumnName);
		this.sSortColumnName = sSortColumnName;
		this.nStartItem = nStartItem;
		this.nLimit = nLimit;
	}	
	
	public void setDCKeyValueFromCriteria(Map<String, String> mCriteria)
	{
		// Throws NullPointerException when the map has no query key.
		this.sDCKeyValueUpper = (mCriteria.get("GetDataChooserContentServlet_parameter_query")).toUpperCase();
	}
	
	public void setFieldsFilterByFieldValue(List<String> fieldsFilterByFieldValue)
	{
		this.fieldsFilterByFieldValue = fieldsFilterByFieldValue;
	}

	public int getLastSearchSize() {
		return size;
	}
	
	public List<Map<String, String>> formatDataChooserData(List<Map<String, String>> dataToFormat)
	{
		try
		{
			// Set before filtering, so if filtering throws, getLastSearchSize still reports the
			// count of unfiltered records.
			size = dataToFormat.size();
			List<Map<String,String>> result = new ArrayList<Map<String, String>>();
			
			result = filterByDCKeyValue(dataToFormat);
			
			// The total after filtering, taken before paging, so it counts every match and not
			// just the page.
			size = result.size();
			
			result = sortMapping(result,sSortColumnName);
			
			result = correctData(result,nStartItem,nLimit,size);
			
			return result;
			
		}
		catch (Exception ex) 
		{
			log.error("Nie powiodlo sie formatowanie rekordow DC");
			log.error(ex.getMessage(), ex);
		}
		
		return dataToFormat;
	}
	

	private List<Map<String, String>> filterByDCKeyValue(
			List<Map<String, String>> recordsToFilter) {
		// An empty or null key skips filtering and returns the same list object.
		boolean isEmptyDCKeyValue = sDCKeyValueUpper == null || sDCKeyValueUpper.isEmpty() ? true : false ;
		if(isEmptyDCKeyValue) return recordsToFilter;
		
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : recordsToFilter) 
		{
			boolean addRecord = checkAddRecord(record);
			if(addRecord) result.add(record);		
		}
		
		return result;
	}

	private boolean checkAddRecord(Map<String, String> record) {
		boolean result = false;
		
		// A record is kept as soon as any listed field contains the key; fields missing from the
		// record are skipped. With the key "KOW", the value "Kowalski" becomes "KOWALSKI" and
		// matches. An empty field list keeps no records.
		for (String filterFieldName : fieldsFilterByFieldValue) 
		{
			String valueFormRecord = record.get(filterFieldName);
			if(valueFormRecord == null) continue;
			
			String valueFormRecordUpper = valueFormRecord.toUpperCase();
			
			if(valueFormRecordUpper.indexOf(sDCKeyValueUpper)>-1)
			{
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Sorts the non-null column values with a Polish collator. For each sorted value, it takes the
	 * first remaining record holding that value. Removing each picked record means duplicate
	 * values go to different records. Records with a null value are added at the end in their
	 * original order. For example, values ["b", null, "a"] come out as the "a" record, then the
	 * "b" record, then the null record. Each value scans the remaining list, so the cost grows
	 * with the square of the record count.
	 */
	private List<Map<String, String>> sortMapping(List<Map<String, String>> result,String dcKeyColumn)
	{
		List<String> sortValue = new ArrayList<String>();
		for (Map<String, String> map : result) 
		{
			String value = map.get(dcKeyColumn);
			log.debug("dcValue: "+value);
			if(value!=null)sortValue.add(map.get(dcKeyColumn));
		}
		Collections.sort(sortValue,Collator.getInstance(new Locale("pl","PL")));
		
		List<Map<String, String>> sortResult = new ArrayList<Map<String, String>>();
		List<Map<String, String>> remaining = new ArrayList<Map<String, String>>(result);
		for (String name : sortValue) 
		{
			for (Map<String, String> data : remaining) 
			{
				String userNameInMap = data.get(dcKeyColumn);
				if(userNameInMap!=null && userNameInMap.equals(name))
				{
					sortResult.add(data);
					// The loop breaks right after the removal, so iteration never continues over
					// the changed list.
					remaining.remove(data);
					break;
				}
			}
		}
		sortResult.addAll(remaining);
		return sortResult;
	}
	
/**
 * Clamps the end index to size and returns an empty list when start is at or past size. For
 * example, size 25, start 20 and limit 10 give stop 30, clamped to 25, so items 20 to 24 are
 * returned. The result is a subList view of the sorted list. A negative start throws, and
 * formatDataChooserData then returns the unpaged input.
 */
private List<Map<String, String>> correctData(List<Map<String,String>> result, int start, int limit, int size)
{
	int stop =	limit + start;
	if(result != null && start >= size) return new ArrayList<Map<String, String>>();
	if(result != null)
	{
		stop = stop > size ? size : stop;
		result = result.subList(start, stop);
	}
	return result;
}
}
