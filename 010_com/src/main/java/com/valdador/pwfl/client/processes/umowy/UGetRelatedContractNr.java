/*
 * Searches the "Umowy/Aneksy podpisane" document class for contracts a user can pick as related in
 * a chooser. It collects documents whose "Umowa z NND" index holds a listed yes spelling, plus
 * documents with a listed no spelling whose "Nip kontrahenta" equals the form's contractor NIP. It
 * keeps those where any of five index values contains the typed key, ignoring case, and maps each
 * to a row of index values. A missing document class raises NullPointerException. The page is cut
 * in memory and the match count is kept for the size call.
 */
package com.valdador.pwfl.client.processes.umowy;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.util.extension.documents.IndexesUtil;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UGetRelatedContractNr implements DataChooser {
	/**
	 * Count of matches from this instance's latest getDataChooserResult call, before paging.
	 */
	private int size;

	@SuppressWarnings("static-access")
	private static Logger log = Logger.getLogger(UGetRelatedContractNr.class);

	/**
	 * Name of the document class searched; it is fetched by name on every result call.
	 */
	public final String DOC_CLASS = "Umowy/Aneksy podpisane";


	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> results = new ArrayList<Map<String, String>>();

		String sContractorNip = mCriteria.get("nip_kontrahenta");
		// The "numer_umowy_powiazanej" criterion must be present. It is lowercased once here and
		// compared with lowercased index values, so the contains test below ignores case.
		String sQueryKey = mCriteria.get("numer_umowy_powiazanej").toLowerCase();

		DocumentFinder docFinder = FinderFactory.getDocumentFinder();
		DocumentClassService docClassService = ServiceFactory.getDocumentClassService();
		DocumentClass currDocClass = docClassService.getDocumentClass(DOC_CLASS, new String[] {"indexes"});

		if(currDocClass == null) {
			String msg = String.format("W systemie nie zdefiniowano klasy dokumentów: '%s'", DOC_CLASS);
			log.error(msg);
			throw new NullPointerException(msg);
		}

		//Step 1: Filter by "Umowa z NND"
		List<WfDocument> documentDataListFromNND = new ArrayList<WfDocument>();

		// One search per listed spelling, with results appended; a value in any other casing, such
		// as "tAK", is not searched.
		for (String key : new String[] { "Tak", "tak", "TAK" }) {
			Map<Long, Object> criteriaMap = new HashMap<Long, Object>();
			criteriaMap.put(IndexesUtil.getDocClassIndexId("Umowa z NND", currDocClass), key);
			documentDataListFromNND.addAll(docFinder.findByIndexes(currDocClass.getId(), criteriaMap, null, null, null, new String[0]).getData());
		}

		//Step 2: Filter by "Nip kontrahenta" and "Umowa z NND"
		List<WfDocument> documentDataListFromWF = new ArrayList<WfDocument>();

		// The NIP filter applies only to these no-spelling documents, so NND contracts are offered
		// whatever contractor the form names.
		for (String key : new String[] { "Nie", "nie", "NIE" }) {
			Map<Long, Object> criteriaMap = new HashMap<Long, Object>();
			criteriaMap.put(IndexesUtil.getDocClassIndexId("Umowa z NND", currDocClass), key);
			criteriaMap.put(IndexesUtil.getDocClassIndexId("Nip kontrahenta", currDocClass), sContractorNip);
			documentDataListFromWF.addAll(docFinder.findByIndexes(currDocClass.getId(), criteriaMap, null, null, null, new String[0]).getData());
		}

		// NND results come first, followed by the NIP-filtered ones; the row order below follows
		// this list.
		List<WfDocument> documentDataList = new ArrayList<WfDocument>();
		documentDataList.addAll(documentDataListFromNND);
		documentDataList.addAll(documentDataListFromWF);

		//Create records
		for (WfDocument wfDocument : documentDataList) {

			String numerUmowy = (String) wfDocument.getIndexByName("Numer umowy").getValue();
			String dzial = (String) wfDocument.getIndexByName("Dział").getValue();
			String nazwaKontrahenta = (String) wfDocument.getIndexByName("Nazwa Kontrahenta").getValue();
			String kodKontrahenta = (String) wfDocument.getIndexByName("Kod kontrahenta").getValue();
			String indeksUmowy = (String) wfDocument.getIndexByName("Indeks umowy").getValue();
			IndexInfo indInfWartUm = (wfDocument.getIndexByName("Wartość umowy"));

			String wartoscUmowy = "";

			// Value and date are converted with toString only when present and are otherwise left
			// as "".
			if (indInfWartUm.getValue() != null) {
				wartoscUmowy = wfDocument.getIndexByName("Wartość umowy").getValue().toString();
			}

			String dataZawarciaUmowy = "";
			if (wfDocument.getIndexByName("Data zawarcia umowy").getValue() != null) {
				dataZawarciaUmowy = wfDocument.getIndexByName("Data zawarcia umowy").getValue().toString();
			}

			String appropriationRequest = (String) wfDocument.getIndexByName("Appropriation request").getValue();
			String poziomTajnosci = (String) wfDocument.getIndexByName("Poziom tajności").getValue();
			String miejscePrzechowywania = (String) wfDocument.getIndexByName("Miejsce przechowywania umowy").getValue();
			String slowaKluczoweZNND = (String) wfDocument.getIndexByName("Słowa kluczowe z NND").getValue();
			String umowaZNND = (String) wfDocument.getIndexByName("Umowa z NND").getValue();
			// Normalises the flag: any casing of "tak" becomes "Tak", and every other value
			// becomes "Nie".
			if(umowaZNND.equalsIgnoreCase("tak")) {
				umowaZNND = "Tak";
			} else {
				umowaZNND = "Nie";
			}

			// Example: key "abc" matches a "Numer umowy" of "UM/ABC/1", because "um/abc/1"
			// contains it. Only number, Dział, contractor name, contractor code and NND keywords
			// are searched; an empty key matches any document with at least one of these set.
			if (
					(numerUmowy != null && numerUmowy.toLowerCase().contains(sQueryKey))
					|| (dzial != null && dzial.toLowerCase().contains(sQueryKey))
					|| (nazwaKontrahenta != null && nazwaKontrahenta.toLowerCase().contains(sQueryKey))
					|| (kodKontrahenta != null && kodKontrahenta.toLowerCase().contains(sQueryKey))
					|| (slowaKluczoweZNND != null && slowaKluczoweZNND.toLowerCase().contains(sQueryKey))
				)
			{
				HashMap<String, String> oneRec = new HashMap<String, String>();
				oneRec.put("numer_umowy_powiazanej", numerUmowy);
				oneRec.put("dzial", dzial);
				oneRec.put("nazwa_kontrahenta", nazwaKontrahenta);
				oneRec.put("kod_kontrahenta", kodKontrahenta);
				// The file id is stored alongside the contract number so the picked row can point
				// to the stored file.
				oneRec.put("numer_umowy_powiazanej_fileid", String.valueOf(wfDocument.getFile().getId()));
				oneRec.put("indeks_umowy", indeksUmowy);
				oneRec.put("wartosc_umowy", wartoscUmowy);
				oneRec.put("data_zawarcia_umowy", dataZawarciaUmowy);
				oneRec.put("appropriation_request", appropriationRequest);
				oneRec.put("poziom_tajnosci", poziomTajnosci);
				oneRec.put("miejsce_przechowywania_umowy", miejscePrzechowywania);
				oneRec.put("slowa_kluczowe_z_nnd", slowaKluczoweZNND);
				oneRec.put("umowa_powiazana_z_nnd", umowaZNND);

				results.add(oneRec);
			}
		}
		// The count of this search bounds the page, which is cut from the filtered
		// list.
		size = results.size();

		return results.subList(nStartItem, nStartItem + nLimit > size ? size : nStartItem + nLimit);
	}


}
