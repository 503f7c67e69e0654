package com.valdador.pwfl.client.zapotrzebowania.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.navision.dc.DCNavisionAccount;

import java.util.List;
import java.util.Map;

public class DCRodzajKosztuTab implements DataChooser
{

	public int size = 0;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys)
	{
		DCNavisionAccount dc = new DCNavisionAccount();
		List<Map<String, String>> result = dc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// The total is taken from the same chooser right after the fetch and kept in this
		// instance's field until the next fetch.
		size = dc.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}

	/**
	 * Ignores its arguments and returns the count stored by the last getDataChooserResult call, or
	 * 0 before any call.
	 */
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys)
	{

		return size;
	}

}
