/*
 * Wraps ExecuteQueryDataChooser, first rewriting the query key in the caller's criteria map. It
 * then fetches one page and the total row count with the same map. The count is kept in
 * resultSize, which is 0 before the first call. getDataChooserResultSize reports the count from
 * the most recent getDataChooserResult call.
 */
package com.valdador.pwfl.client.tools;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientDataChooser {
	
	private int resultSize = 0;
	
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		convertDCKEY(mCriteria);
		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		result = qdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty,
				sOrder, mCriteria, mCustomKeys);
		// Runs a second query for the count, using the criteria already changed by convertDCKEY.
		resultSize = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}

	public int getDataChooserResultSize() {
		return resultSize;
	}


	
	/**
	 * Changes the caller's map in place: each backslash in the query value becomes %, so "a\b"
	 * becomes "a%b". Maps without that key are left unchanged.
	 */
	private void convertDCKEY(Map<String, String> mCriteria)
	{
		String dcKey = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		if(dcKey!=null)
		{
			dcKey = dcKey.replaceAll("\\\\", "%");
			mCriteria.put("GetDataChooserContentServlet_parameter_query", dcKey);
		}
	}
}
