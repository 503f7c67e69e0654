/*
 * Data chooser backed by a new DCNavisionProject per request. It returns that delegate's page and
 * saves the delegate's count for the same criteria in size.
 */
package com.valdador.pwfl.client.zapotrzebowania.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.navision.dc.DCNavisionProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DCOpis implements DataChooser{

	/**
	 * Holds the count from the last result call on this instance; it reads 0 until one has run.
	 */
	public int size;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys){
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		size=0;
		DCNavisionProject dc = new DCNavisionProject();
		result = dc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size = dc.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys){
		return size;
	}

}
