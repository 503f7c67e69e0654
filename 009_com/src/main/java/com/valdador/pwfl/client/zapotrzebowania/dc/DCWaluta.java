/*
 * Passes each chooser request unchanged to a new ClientDataChooser and stores that chooser's
 * result count in a field. The size call ignores its arguments and answers for the last fetch on
 * this instance.
 */
package com.valdador.pwfl.client.zapotrzebowania.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.List;
import java.util.Map;

public class DCWaluta implements DataChooser
{
	/**
	 * Stays 0 until the first fetch and then keeps the count from the most recent one.
	 */
	public int size = 0;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys)
	{
		ClientDataChooser cdc = new ClientDataChooser();
		List<Map<String, String>> result = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size = cdc.getDataChooserResultSize();
		return result;
	}

	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys)
	{
		return size;
	}

}
