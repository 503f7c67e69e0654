/*
 * Data chooser that offers a fixed list of two payment methods, filtered by the typed text
 * regardless of case, without any database access.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPaymentMethods implements DataChooser {
	private int size;
	private final String[] paymentMethods = {"Bank transfer", "Cash"};

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String sTypedValue = mCriteria.get("metoda_platnosci");
		if (sTypedValue == null) {
			sTypedValue = "";
		}
		sTypedValue = sTypedValue.toUpperCase();
		
		for (String method : paymentMethods) {
			// Typed "bank" keeps only "Bank transfer". Typed "cash" equals a whole method, so
			// dcIsFilled lets both methods through.
			if (method.toUpperCase().contains(sTypedValue) || dcIsFilled(sTypedValue)) {
				Map<String, String> record = new HashMap<String, String>();
				record.put("metoda_platnosci", method);
				results.add(record);
			}
		}
		
		// Match count of this instance's latest call, reported as the result size.
		size = results.size();
		
		// The end is clamped to the match count, so limit 10 with two matches returns both. A
		// start above the match count makes subList throw.
		return results.subList(nStartItem, nStartItem+nLimit>size?size:nStartItem+nLimit);
	}
	
	// True when the typed value already equals one of the methods, so that all methods are offered
	private boolean dcIsFilled(String sTypedValue) {
		for (String method : paymentMethods) {
			if (sTypedValue.equals(method.toUpperCase())) {
				return true;
			}
		}
		return false;
	}
}
