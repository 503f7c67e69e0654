/*
 * Looks up contractors in pm_custom_kontrahenci whose NIP, name or contractor number contains the
 * typed "nip_kontrahenta" criterion. It returns distinct rows for a form chooser, with city and
 * street merged into one address field. The match count is kept so the size call can report it,
 * and the page is cut in memory.
 */
package com.valdador.pwfl.client.processes.umowy;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class UGetContractorNip implements DataChooser {
	/**
	 * Count of matches from this instance's latest getDataChooserResult call, before paging.
	 */
	private int size;

	@SuppressWarnings("static-access")
	private static Logger log = Logger.getLogger(UGetContractorNip.class);
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		// Returns 0 until a search has run on this instance.
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String sQueryKey = mCriteria.get("nip_kontrahenta");
		
		log.debug("sQueryKey = " + sQueryKey);
		// The column aliases equal the field names below, so the scalar names and the result map
		// keys line up; one bound value is tested against all three columns.
		String sQuery = "select distinct nip as nip_kontrahenta, nazwa_kontrahenta as nazwa_kontrahenta, nr_kontrahenta as kod_kontrahenta, miasto, ulica from pm_custom_kontrahenci where nip like(:queryKey) or nazwa_kontrahenta like(:queryKey) or nr_kontrahenta like(:queryKey)";
		
		String[] fields = new String[] { "nip_kontrahenta", "nazwa_kontrahenta", "kod_kontrahenta", "miasto", "ulica" };

		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(sQuery);
		// the search key is passed as a bound parameter
		builder.setParameter("queryKey", "%" + sQueryKey + "%");
		
		for (String field : fields) {
			builder.addScalar(field, StandardBasicTypes.STRING);
		}

		List<Map<String, Object>> data = finder.find(builder);
		for (Map<String, Object> record : data) {
			Map<String, String> resultRow = new HashMap<String, String>();
			for (String key : fields) {
				// The city entry yields "adres_kontrahenta" as city, one space, then street, and
				// the street entry is skipped as already merged. Each row therefore holds four
				// keys: nip_kontrahenta, nazwa_kontrahenta, kod_kontrahenta and adres_kontrahenta.
				if (key.equals("miasto")) {
					resultRow.put("adres_kontrahenta", String.format("%s %s", (String) record.get("miasto"), (String) record.get("ulica")));
				} else if(!(key.equals("ulica"))) {
					resultRow.put(key, (String) record.get(key));
				}
			}
			results.add(resultRow);
		}

		// The size is counted for this search only. The page is cut as in the other
		// choosers, ending at size when the limit runs past it.
		size = results.size();
		return results.subList(nStartItem, nStartItem + nLimit > size ? size : nStartItem + nLimit);
	}
}
