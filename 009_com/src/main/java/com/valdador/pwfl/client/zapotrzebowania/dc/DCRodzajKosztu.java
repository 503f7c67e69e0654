/*
 * Data chooser that sends the six request parameters unchanged to a new ClientDataChooser and
 * keeps that helper's count in size for the size query.
 */
package com.valdador.pwfl.client.zapotrzebowania.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.List;
import java.util.Map;

public class DCRodzajKosztu implements DataChooser{
	
	/**
	 * Count from this instance's latest result call.
	 */
	public int size;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys){
		ClientDataChooser cdc = new ClientDataChooser();
		List<Map<String, String>> result = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size = cdc.getDataChooserResultSize();
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys){
		return size;
	}

}
