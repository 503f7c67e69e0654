/*
 * Data chooser that lists currencies from pm_tab_currencies containing the typed text, ignoring
 * case, and returns one page of them under the waluta key. Each call reads the whole table and
 * filters it in memory, keeping the match count for the size request.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.StandardBasicTypes;

public class GetCurrencies implements DataChooser {
	/**
	 * Match count of this instance's latest call, reported as the result size.
	 */
	private int size;

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String sTypedValue = mCriteria.get("waluta");
		// No typed value means empty text, which matches every currency.
		if (sTypedValue == null) {
			sTypedValue = "";
		}
		sTypedValue = sTypedValue.toUpperCase();
		
		String sQuery = "SELECT currency FROM pm_tab_currencies";
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("currency", StandardBasicTypes.STRING);
		
		List<Map<String, Object>> databaseResultsList = finder.find(builder);
		
		for (Map<String, Object> databaseRecordMap : databaseResultsList) {			
			String sCurrency = (String)databaseRecordMap.get("currency");
			
			// Every stored currency must be non-null, since it is upper-cased before the check.
			if (sCurrency.toUpperCase().contains(sTypedValue)) {
				Map<String, String> record = new HashMap<String, String>();
				record.put("waluta", sCurrency);
				results.add(record);
			}
		}
		
		size = results.size();
		
		// The end of the page is clamped to the match count: 3 matches with start 0 and limit 10
		// give all 3. A start beyond the count makes subList throw.
		return results.subList(nStartItem, nStartItem+nLimit>size?size:nStartItem+nLimit);
	}
}
