/*
 * Data chooser offering values from pm_custom_analityka6 that contain the typed text, ignoring
 * case. The result method loads every match, records the count in size and returns only the
 * requested slice. The size method returns that stored count, so it reflects the most recent
 * result call on the same instance.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.StandardBasicTypes;

/**
 * 
 * Pobiera z bazy danych analityki i pokazuje do wyboru
 *
 */
public class OFGetAnalityka6 implements DataChooser{
	/**
	 * Count of matches from this instance's latest getDataChooserResult call, before paging.
	 */
	private int size;

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		// This is 0 until getDataChooserResult has run on this instance.
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		// slownik
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();

		String queryKey = mCriteria.get("GetDataChooserContentServlet_parameter_query");

		// The query criterion is required here; toLowerCase is called on it directly.
		queryKey= queryKey.toLowerCase();
		// zapytanie do bazy
		String query = "SELECT analityka FROM pm_custom_analityka6 " +
				"WHERE lower(analityka) like('%@key@%')";

		query = query.replace("@key@", queryKey.replace("'", "''"));

		// wykonanie zapytania
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("analityka", StandardBasicTypes.STRING);
		List<Map<String,Object>> data = finder.find(builder);
		for(Map<String, Object>  daneZapisu: data)
		{
			Map<String, String> oneResult = new HashMap<String, String>();
			oneResult.put("analityka", (String) daneZapisu.get("analityka"));
			results.add(oneResult);
		}

		size = results.size();
		int nFrom = Math.min(nStartItem, size);
		// Both bounds are clamped to the match count. With 25 matches, start 20 and limit 10 give
		// subList(20, 25); start 30 gives an empty list.
		return results.subList(nFrom, (nStartItem + nLimit) > size ? size : (nStartItem + nLimit));
	}

}
