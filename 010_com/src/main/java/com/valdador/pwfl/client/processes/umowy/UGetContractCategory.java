/*
 * Feeds a form data chooser with every row of pm_custom_um_kategorie_umowy, read as the three
 * string columns and paged in memory. The criteria, sort order and custom keys passed in are not
 * used, so each call returns the same set.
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

import org.hibernate.type.StandardBasicTypes;

public class UGetContractCategory implements DataChooser {
	private int size;

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		// Returns 0 until getDataChooserResult has run on this instance.
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String sQuery = "SELECT * FROM pm_custom_um_kategorie_umowy";

		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(sQuery);

		// Each name serves both as the scalar column read as a string and as the key in the result
		// row.
		String[] fields = new String[] { "kategoria", "wymagana_kontrola", "wymagany_typ"};
		for (String field : fields) {
			builder.addScalar(field, StandardBasicTypes.STRING);
		}

		List<Map<String, Object>> data = finder.find(builder);
		for (Map<String, Object> record : data) {
			Map<String, String> resultsRow = new HashMap<String, String>();
			for (String key : fields) {
				resultsRow.put(key, (String) record.get(key));
			}
			results.add(resultsRow);
		}

		// Kept so getDataChooserResultSize reports the count from this instance's latest
		// call.
		size = results.size();
		// With 25 rows, start 20 and limit 10, the page is subList(20, 25); the start must not
		// exceed the row count.
		return results.subList(nStartItem, nStartItem + nLimit > size ? size : nStartItem + nLimit);
	}
}
