/*
 * Feeds a data chooser with agreements whose index contains the text typed in the field.
 * getDataChooserResult loads every agreement row through getAgreementsInfoFromDB, renames the
 * columns to the chooser's keys, filters in memory and returns the requested page. It stores the
 * filtered count in size for getDataChooserResultSize, so the size is only right after a result
 * call on the same instance.
 */
package com.valdador.pwfl.client.processes.zmianaosobyodpowiedzialnejzaumowe;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.type.StandardBasicTypes;

/**
 * Klasa poboru danych do datachoosera pobierającego indeksy umowy
 *
 */

public class GetContractIndex implements DataChooser{

	/**
	 * Count of matches from this instance's latest getDataChooserResult call, before paging.
	 */
	private int size;
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}

	/**
	 * The query text is read from the GetDataChooserContentServlet_parameter_query criterion;
	 * sorting parameters are not used, so rows stay in the database order by indeks_umowy.
	 */
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		
		//Zczytanie ciągu znaków tekstu pisanego w polu datachoosera
		String sQueryKey = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		
		//Zczytanie zawartości wszystkich rekordów
		List<Map<String, String>> records = getAgreementsInfoFromDB();

		//Przygotowanie danych wynikowych
		//Sprawdze czy sQueryKey wystepuje w indeksie umowy, jesli tak to wrzucam to do result
		String sCurrentAgreementProcessId, sCurrentAgreementIndex, sCurrentResponsiblePerson;
		String sCurrentAgreementValue, sCurrentAgreementClientsName, sCurrentAgreementAgreementTitle;
		// Each row is copied into a new map: processid becomes proces_umow_processid and
		// osoba_odpowiedzialna becomes aktualna_osoba_odpowiedzialna, while the other keys keep
		// their column names.
		for (int i = 0; i < records.size(); ++i) {
			sCurrentAgreementProcessId = records.get(i).get("processid");
			sCurrentResponsiblePerson = records.get(i).get("osoba_odpowiedzialna");
			sCurrentAgreementIndex = records.get(i).get("indeks_umowy");
			sCurrentAgreementValue = records.get(i).get("wartosc_umowy");
			sCurrentAgreementClientsName = records.get(i).get("nazwa_kontrahenta");
			sCurrentAgreementAgreementTitle = records.get(i).get("tytul_umowy");

			HashMap<String, String> oneRecord = new HashMap<String,String>();
			oneRecord.put("proces_umow_processid", sCurrentAgreementProcessId);
			oneRecord.put("indeks_umowy",sCurrentAgreementIndex);
			oneRecord.put("aktualna_osoba_odpowiedzialna",sCurrentResponsiblePerson);
			oneRecord.put("wartosc_umowy",sCurrentAgreementValue);
			oneRecord.put("nazwa_kontrahenta",sCurrentAgreementClientsName);
			// The test below lowercases both sides, so the query "ab" matches an index "UM/AB/7",
			// and an empty query matches every row.
			oneRecord.put("tytul_umowy",sCurrentAgreementAgreementTitle);
								
			//Jesli indeks umowy zawiera w sobie sQueryKey
			if (oneRecord.get("indeks_umowy").toLowerCase().contains(sQueryKey.toLowerCase()) == true) {
				//wrzuc je do results
				results.add(oneRecord);
			}
		}
		
		// Counted after filtering and before paging, so the chooser's total reflects all matches,
		// not just one page.
		size = results.size();
		
		return results.subList(nStartItem, (nStartItem + nLimit > size)?size:nStartItem + nLimit);
	}
	
	/**
	 * Builds a SELECT of the seven columns from pm_idx_proces_umow, sorted by indeks_umowy, with
	 * no WHERE clause, so every agreement is loaded on each call. The rows come back as maps with
	 * the same keys as the column names.
	 */
	public static List<Map<String, String>> getAgreementsInfoFromDB() {
		
		String[] asFields = { "processid","wartosc_umowy","indeks_umowy","osoba_odpowiedzialna","osoba_odpowiedzialna_login","tytul_umowy","nazwa_kontrahenta" };
		
		String sAgreementInfoQUERY = "SELECT "+StringUtils.join(asFields, ",")+" FROM pm_idx_proces_umow ORDER BY indeks_umowy";

		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(sAgreementInfoQUERY);
		// Each column is registered as a string scalar, so the finder yields String values and the
		// cast in the copy loop below holds.
		for (String field : asFields) {
			builder.addScalar(field, StandardBasicTypes.STRING);
		}
		List<Map<String, Object>> data = finder.find(builder);
		
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String sFieldValue;
		for (Map<String, Object> record : data) {
			Map<String, String> resultsRecord = new HashMap<String, String>(); 
			for (String field : asFields) {
				sFieldValue = (String) record.get(field);
				resultsRecord.put(field, sFieldValue);
			}			
			results.add(resultsRecord);
		}
		return results;
	}
}
