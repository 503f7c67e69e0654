/*
 * Chooses the data source by company. When ClientTools.companyUseGraffiti reports true for the
 * spolka_symbol criterion, DCGraffitiOpis answers the query; otherwise DCNavisionProject answers
 * it. Both branches pass every argument through and copy the delegate's count into size.
 * getDataChooserResultSize returns that count and ignores its arguments.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.graffiti.dc.DCGraffitiOpis;
import com.valdador.pwfl.client.navision.dc.DCNavisionProject;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DCOpis implements DataChooser {

	public int size;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// Reset before branching, so a delegate that throws leaves size at zero instead of the
		// previous call's count.
		size = 0;
		String companySymbol = mCriteria.get("spolka_symbol");
		boolean isGraffiti = ClientTools.companyUseGraffiti(companySymbol);
		if(isGraffiti){
			DCGraffitiOpis dcOpis = new DCGraffitiOpis();
			result = dcOpis.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
			size = dcOpis.getDataChooserResultSize(mCriteria, mCustomKeys);
		}
		else{
			DCNavisionProject dc = new DCNavisionProject();
			result =  dc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
			size = dc.getDataChooserResultSize(mCriteria, mCustomKeys);
		}
		
		return result;
	}

	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}
