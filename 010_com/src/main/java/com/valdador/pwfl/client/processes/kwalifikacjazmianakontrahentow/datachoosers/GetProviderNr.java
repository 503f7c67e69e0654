/*
 * Data chooser that looks up contractors in pm_custom_kontrahenci by contractor type and a
 * fragment of the contractor number, and returns their address fields for the form. All distinct
 * rows are read and then filtered in memory. Each match also gets a city and a post code derived
 * from the city column by ProcessProvidersCardIndexes helpers.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.processes.weryfikacjakontrahentow.ProcessProvidersCardIndexes;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class GetProviderNr implements DataChooser {
	/**
	 * Count of matches from this instance's latest getDataChooserResult call, before paging.
	 */
	private int size;
	private static Logger log = Logger.getLogger(GetProviderNr.class);

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String sInput = mCriteria.get("GetDataChooserContentServlet_parameter_query");

		String sContractorType = mCriteria.get("typ_kontrahenta");
		// Without a contractor type, an empty list is returned before any query runs.
		if (sContractorType == null) {
			log.warn("The value in mCriteria under key 'typ_kontrahenta' is null!");
			return results;
		}

		String sQuery = "SELECT DISTINCT typ, nr_kontrahenta AS nr_kontrahenta_movex, nazwa_kontrahenta AS nazwa_firmy, ulica, miasto as miejscowosc, kod_kraju AS kraj, nip FROM pm_custom_kontrahenci";
		// Contractors are filtered by type and typed number below
		String sType = sContractorType.toUpperCase();
		// The query criterion must be present. The number test is a case-sensitive substring
		// match, so an empty query matches every non-null number of the type.
		String sNumber = sInput.toString();

		String[] fields = {"nr_kontrahenta_movex", "nazwa_firmy", "ulica", "miejscowosc", "kraj", "nip"};

		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("typ", StandardBasicTypes.STRING);
		for (String field : fields) {
			builder.addScalar(field, StandardBasicTypes.STRING);
		}

		List<Map<String, Object>> dbResults = finder.find(builder);

		for (Map<String, Object> dbRecord : dbResults) {
			String sRecordType = (String) dbRecord.get("typ");
			String sRecordNumber = (String) dbRecord.get("nr_kontrahenta_movex");
			if (!sType.equals(sRecordType) || sRecordNumber == null || !sRecordNumber.contains(sNumber)) {
				continue;
			}
			Map<String, String> map = new HashMap<String, String>();
			for (String field : fields) {
				
				if (field.equals("miejscowosc")) {
					// Both derived keys are computed from the raw city text, which is then also
					// copied under miejscowosc.
					map.put("miejscowosc_from_text", ProcessProvidersCardIndexes.getContractorCityFromText((String)dbRecord.get(field)));
					map.put("kod_pocztowy_from_text", ProcessProvidersCardIndexes.getContractorPostCodeFromText((String)dbRecord.get(field)));
				}
				map.put(field, (String) dbRecord.get(field));
			}
			results.add(map);
		}

		size = results.size();
		// Pages the matches with the end clamped to the match count: 4 matches with start 2 and
		// limit 5 give the last two.
		return results.subList(nStartItem, nStartItem + nLimit > size ? size : nStartItem + nLimit);
	}
}
