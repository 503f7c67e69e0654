package com.valdador.pwfl.client.umowy.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.navision.dc.DCNavisionNip;

import java.util.List;
import java.util.Map;

/**
 * Klasa wykorzystuje klasę DCNavisionNip. 
 * Wyliczona liczba wszystkich wyników występuje w zmiennej size.
 */
public class DCNip implements DataChooser {
	/**
	 * Total from this instance's most recent getDataChooserResult call.
	 */
	public int size;

	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		DCNavisionNip dc = new DCNavisionNip();
		List<Map<String, String>> result = dc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size = dc.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}

	/**
	 * Ignores its arguments and returns that stored total, so it is meaningful only after
	 * getDataChooserResult.
	 */
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}
