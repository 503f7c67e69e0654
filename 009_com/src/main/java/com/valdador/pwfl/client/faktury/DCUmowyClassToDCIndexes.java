/*
 * Static lookup tables filled once in the static initializer. DC_INDEXES maps displayed field
 * labels to index column names, and FILTER_COLUMN_NAME lists the column names used for filtering.
 */
package com.valdador.pwfl.client.faktury;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCUmowyClassToDCIndexes {


	public static final Map<String, String> DC_INDEXES;

	public static final List<String> FILTER_COLUMN_NAME;

	public static final String PROCESS_ID_DC_NAME = "";
	static {
		// HashMap keeps no insertion order, so iterating the labels gives no fixed order.
		DC_INDEXES = new HashMap<>();
		DC_INDEXES.put("Nr umowy", "nr_umowy");
		DC_INDEXES.put("Typ umowy", "typ_umowy");
		DC_INDEXES.put("Id umowy", "id_umowy");
		DC_INDEXES.put("Dostawca", "dostawca");
		DC_INDEXES.put("Przedmiot umowy", "przedmiot_umowy");
		DC_INDEXES.put("Umowa Aneks", "umowa_aneks");
		
		// Holds four of the six mapped column names; typ_umowy and id_umowy are left out of
		// filtering.
		FILTER_COLUMN_NAME = new ArrayList<>();
		FILTER_COLUMN_NAME.add("nr_umowy");
		FILTER_COLUMN_NAME.add("dostawca");
		FILTER_COLUMN_NAME.add("przedmiot_umowy");
		FILTER_COLUMN_NAME.add("umowa_aneks");
	}
}
