/*
 * Data chooser that offers countries from the pm_tab_countries table whose code or name contains
 * the typed text, ignoring case, one page at a time. Each call fetches all rows and filters them
 * in memory, then keeps the match count for the following size request.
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

public class GetCountryCodes implements DataChooser {
	/**
	 * getDataChooserResultSize reports the match count from this instance's latest
	 * getDataChooserResult call; results must be fetched before the size.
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
		String sTypedValue = mCriteria.get("kraj");
		// A missing criterion counts as empty text, which every code and name contains, so all
		// countries are returned.
		if (sTypedValue == null) {
			sTypedValue = "";
		}
		sTypedValue = sTypedValue.toUpperCase();
		
		
		
		String sQuery = "SELECT country_code, country_name FROM pm_tab_countries";
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("country_code", StandardBasicTypes.STRING);
		builder.addScalar("country_name", StandardBasicTypes.STRING);
		
		List<Map<String, Object>> databaseResultsList = finder.find(builder);
		
		for (Map<String, Object> databaseRecordMap : databaseResultsList) {			
			String sCode = (String)databaseRecordMap.get("country_code");
			String sName = (String)databaseRecordMap.get("country_name");
			
			// Both columns must be non-null in every row, since each is upper-cased before the
			// check.
			if (sCode.toUpperCase().contains(sTypedValue) || sName.toUpperCase().contains(sTypedValue)) {
				Map<String, String> record = new HashMap<String, String>();
				record.put("kraj", sCode);
				record.put("nazwa_kraju", sName);
				results.add(record);
			}
		}
		
		size = results.size();
		
		// Pages the matches and clamps the end to the match count: with 7 matches, start 5 and
		// limit 5 return the rows at indexes 5 and 6. A start beyond the match count makes subList
		// throw.
		return results.subList(nStartItem, nStartItem+nLimit>size?size:nStartItem+nLimit);
	}
}
