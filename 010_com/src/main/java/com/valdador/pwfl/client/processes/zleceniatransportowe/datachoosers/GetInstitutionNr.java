/*
 * Serves a data chooser five fixed institution numbers, each as a one-key record under
 * numer_zakladu, paged by nStartItem and nLimit. getDataChooserResultSize returns the count stored
 * by the latest result call on this instance.
 */
package com.valdador.pwfl.client.processes.zleceniatransportowe.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasa poboru danych do datachoosera pobierającego numer placowki
 *
 */

public class GetInstitutionNr implements DataChooser{

	/**
	 * Holds the count from this instance's last getDataChooserResult call, which
	 * getDataChooserResultSize reports.
	 */
	private int size;
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		Map<String, String> oneRec;
		// The order of this array is the order the chooser shows; "Logistyka" is a value like the
		// numbers.
		String[] sa = {"100", "200", "300", "900", "Logistyka"};
		
		for (String s : sa) {
			oneRec = new HashMap<String, String>();
			oneRec.put("numer_zakladu", s);
			results.add(oneRec);
		}
		
		size = results.size();
		
		// With nStartItem 2 and nLimit 10 the end is capped at 5, giving "300", "900" and
		// "Logistyka".
		return results.subList(nStartItem, (nStartItem + nLimit > size)?size:nStartItem + nLimit);
	}
}
