/*
 * Serves a data chooser one fixed record whose eleven company and contact keys each map to their
 * own key name. getDataChooserResult builds that list, stores its count in size and returns the
 * requested page. getDataChooserResultSize only reports the stored count, so it gives zero until a
 * result call has run on the same instance.
 */
package com.valdador.pwfl.client.processes.zleceniatransportowe.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasa poboru danych do datachoosera pobierającego nazwę firmy
 *
 */

public class GetCompanyName implements DataChooser{

	/**
	 * Holds the record count from this instance's most recent getDataChooserResult
	 * call, and getDataChooserResultSize returns that value.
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

		oneRec = new HashMap<String, String>();
		oneRec.put("nazwa_firmy__t1", "nazwa_firmy__t1");
		oneRec.put("osoba_kontaktowa__t1", "osoba_kontaktowa__t1");
		oneRec.put("nr_telefonu__t1", "nr_telefonu__t1");
		oneRec.put("nr_fax__t1", "nr_fax__t1");
		oneRec.put("kontakt_e_mail__t1", "kontakt_e_mail__t1");
		oneRec.put("adres_1__t1", "adres_1__t1");
		oneRec.put("adres_2__t1", "adres_2__t1");
		oneRec.put("adres_3__t1", "adres_3__t1");
		oneRec.put("miasto__t1", "miasto__t1");
		oneRec.put("kod_pocztowy__t1", "kod_pocztowy__t1");
		oneRec.put("kraj__t1", "kraj__t1");
		results.add(oneRec);
		
		size = results.size();
		
		// The end index is capped at size, so nStartItem 0 and nLimit 10 give subList(0, 1), the
		// single record.
		return results.subList(nStartItem, (nStartItem + nLimit > size)?size:nStartItem + nLimit);
	}
}
