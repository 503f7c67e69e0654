/*
 * Forwards the query unchanged to a new DCNavisionMpk and stores the count it reports for the same
 * criteria. getDataChooserResultSize returns that stored count and ignores its arguments. It is
 * therefore only meaningful after getDataChooserResult.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.navision.dc.DCNavisionMpk;

import java.util.List;
import java.util.Map;

public class DCMpk implements DataChooser {

	public int size;
	@Override
	public List<Map<String,String>> getDataChooserResult(int nStartItem, int nLimit, 
			String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String,String> mCustomKeys) {
		DCNavisionMpk dc = new DCNavisionMpk();
		List<Map<String,String>> result = dc.getDataChooserResult(nStartItem, nLimit, 
				sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size =  dc.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,Map<String,String> mCustomKeys) {
		return size;
	}
}
