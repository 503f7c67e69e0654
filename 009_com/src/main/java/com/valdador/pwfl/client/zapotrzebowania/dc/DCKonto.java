/*
 * Data chooser that delegates to a new DCGraffitiKonto per request, passing every parameter
 * through, and remembers that delegate's count in size.
 */
package com.valdador.pwfl.client.zapotrzebowania.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.graffiti.dc.DCGraffitiKonto;

import java.util.List;
import java.util.Map;

public class DCKonto implements DataChooser{
	
	/**
	 * Count from the latest result call on this instance.
	 */
	public int size;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys){
		DCGraffitiKonto dcKonto = new DCGraffitiKonto();
		List<Map<String, String>> result = dcKonto.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// The delegate's size method gets the same criteria and custom keys, so the stored count
		// belongs to this request. getDataChooserResultSize returns it until the next result call.
		size = dcKonto.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys){
		return size;
	}

}
