/*
 * Marks a contract as scanned. It records access rows for the process documents for each
 * department listed in the context. It finds the signed contract or annex with the process's
 * contract number and appends it as a row to the document-table lists held in the context. Context
 * values are copied into that document's indexes, and also into the original contract's indexes
 * when the contract is an annex linked to NND. The context map is read once, changed in memory,
 * and written back in a single setProcessContext call at the end, together with the new status.
 */
package com.valdador.pwfl.client.processes.umowy;

import com.valdador.cuf.sql.query.DMLQuery;
import com.valdador.cuf.sql.query.ParamValue;
import com.valdador.cuf.sql.query.QueryExecutor;
import com.valdador.cuf.sql.query.type.SqlTypes;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.util.extension.documents.IndexesUtil;
import com.valdador.pwfl.client.util.extension.form.FormUtil;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class UChangeStatus {
	private static Logger log = Logger.getLogger(UChangeStatus.class);
	
	/**
	 * Both arguments carry their id as a String in the_value.
	 */
	public static void execute(AppParameter processId, AppParameter activityId)  {
		String sProcessId=(String)processId.the_value;
		String sActivityId =(String)activityId.the_value;
		
		log.info("Zmiana statusu - processid: " + sProcessId + ", activityid: " + sActivityId);
		
		log.debug("Dodawanie wpisu do bazy danych o uprawnieniu do dokumentów.");
		DocumentFinder documentFinder = FinderFactory.getDocumentFinder(); 
		/*
		 * this list holds the documents of the process
		 */
		List<WfDocument> documentList = documentFinder.getDocumentsFromProcess(sProcessId, "documentClass");
		/*
		 * this list holds the documents of the current activity
		 */
		List<WfDocument> documentActList = documentFinder.getDocumentsFromActivity(sProcessId, sActivityId, "documentClass");
		log.debug("documentList:" + documentList.size());
		log.debug("documentActList:" + documentActList.size());
		/*
		 * fill additional table with every file that have restricted access
		 */
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		// dzial_uprawniony holds group ids separated by semicolons, so "A;B" runs the loop below
		// twice. A null or empty value skips granting access entirely.
		String sDepartments = (String) processContextMap.get("dzial_uprawniony");
		
		if (sDepartments != null && !sDepartments.isEmpty()) {
			for (String sDepartment : sDepartments.split(";")) {		
				
				// The object id column name comes from a Shark property and serves both as the
				// selected column and as the scalar alias read back from each record.
				String sObjectId = Shark.getInstance().getProperties().getProperty("DatabaseManager.ObjectIdColumnName");
				SQLBuilder builder = new SQLBuilder(String.format("SELECT %s FROM grouptable WHERE groupid = '%s'", sObjectId,
						sDepartment.replace("'", "''")));
				builder.addScalar(sObjectId, StandardBasicTypes.STRING);
				SQLFinder finder = FinderFactory.getSQLFinder();
				List<Map<String,Object>> groupIdRecords=finder.find(builder);
				// A department with no matching group is skipped with a warning; the remaining
				// departments are still processed.
				if(groupIdRecords.size() == 0) {
					log.warn("Nie znaleziono id grupy: " + sDepartment);
					continue;
				} 
				// Only the first record's id is used if several groups match.
				String groupId = (String) groupIdRecords.get(0).get(sObjectId);
				
				QueryExecutor executor = CufComponentFactory.getQueryExecutor();
				// One row is inserted per process document for each department, so 2 departments
				// and 3 documents give 6 inserts.
				for (WfDocument document : documentList) {
					DMLQuery query = new DMLQuery();
					query.setQuery("INSERT INTO pm_cust_arch_protection( groupid, fileid ) "
							+ "VALUES ( :groupid, :fileid )");
	
					query.addParameter(new ParamValue("groupid",groupId,SqlTypes.STRING));
					// The file id is passed as a String because the parameter is declared with a
					// STRING type.
					query.addParameter(new ParamValue("fileid",String.valueOf(document.getFile().getId()),SqlTypes.STRING));
					log.debug("query:" + query);
					executor.executeUpdate(query);
				}
				log.debug("Poprawnie dodano wpisy do bazy danych.");
				log.debug("Dodawanie umowy podpisanej do tabeli dokumentów");
			}
		}
		/*
		 * find the signed contract or annex with the contract number of this process
		 */
		String sNrUmowy = (String)processContextMap.get("numer_umowy");
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService(); 
		DocumentClass documentClass = documentClassService.getDocumentClass("Umowy/Aneksy podpisane", "indexes");	
		
		WfDocument contractOrAnnex = null;
		HashMap<Long, Object> criteriaMap = new HashMap<>();
		// The criteria key is the id of the "Numer umowy" index within the signed-documents class,
		// and the value is the process's contract number.
		criteriaMap.put(IndexesUtil.getDocClassIndexId("Numer umowy", documentClass), sNrUmowy);
		
		List<WfDocument> documents = documentFinder.findByIndexes(documentClass.getId(),criteriaMap,null,null,null).getData();
		log.debug("documents:" + documents.size());
		for (WfDocument wfDocument : documents) {
			/*
			 * the first matching document is taken, also one not bound to any process
			 */
			contractOrAnnex = wfDocument;
			break;
		}

		DocumentService documentService = ServiceFactory.getDocumentService();
		// When no signed document is found, only an activity comment is added; the document lists
		// stay as they are, but the status is still changed below.
		if (contractOrAnnex == null) {
			String msg = "W procesie brakuje dokumentu w klasie 'Umowy/Aneksy podpisane'";
			log.debug(msg);
			FormUtil.addComment(sProcessId, sActivityId, msg);
		} else {
			/*
			 * complete list of documents
			 */
			String akcja = (String)processContextMap.get("dt1_akcja");
			String dokumentWymagany = (String)processContextMap.get("dokument_wymagany");
			String klasaDokumentu = (String)processContextMap.get("klasa_dokumentu");
			String nazwaDokumentu = (String)processContextMap.get("nazwa_dokumentu");
			String nazwaDokumentuDocId = (String)processContextMap.get("nazwa_dokumentu_docid");
			// The five context strings are parallel semicolon-separated lists with one entry per
			// table row. A separator is added only when dt1_akcja already has content, so
			// "[DODAJ][POKAZ]" becomes "[DODAJ][POKAZ];[POKAZ]", while an empty list becomes just
			// "[POKAZ]".
			if (!akcja.isEmpty()) {
				akcja += ";";
				dokumentWymagany += ";";
				klasaDokumentu += ";";
				nazwaDokumentu += ";";
				nazwaDokumentuDocId += ";";
			}
			akcja += "[POKAZ]";
			dokumentWymagany += "TAK";
			klasaDokumentu += "Umowy/Aneksy podpisane";
			nazwaDokumentu += contractOrAnnex.getFile().getFileName();
			// The numeric file id is turned into text by string concatenation.
			nazwaDokumentuDocId += contractOrAnnex.getFile().getId();
			
			// These puts change only the local map; they reach the process when setProcessContext
			// runs at the end.
			processContextMap.put("dt1_akcja", akcja);
			processContextMap.put("dokument_wymagany", dokumentWymagany);
			processContextMap.put("klasa_dokumentu", klasaDokumentu);
			processContextMap.put("nazwa_dokumentu", nazwaDokumentu);
			processContextMap.put("nazwa_dokumentu_docid", nazwaDokumentuDocId);
			
			/*
			 * update indexes in attached file
			 */
			log.debug("Aktulizacja indeksów w dokumencie podpisanym");

			String kategoriaUmowy = (String) processContextMap.get("kategorie_umowy");
			String umowaPowiazanaZNnd = (String) processContextMap.get("umowa_powiazana_z_nnd");

			// daneDoAktualizacji and processKey are matched by position: the index name at
			// position i receives the context value stored under the key at position i. For
			// example, position 7, "Wartość umowy", receives wartosc_umowy.
			String[] daneDoAktualizacji = new String[]{"Dział", "Kategoria umowy", "Nip kontrahenta", "Nazwa kontrahenta", 
					   "Data wygaśnięcia", "Kod kontrahenta", "Indeks umowy", "Wartość umowy", "Data zawarcia umowy", 
					   "Appropriation request", "Poziom tajności", "Miejsce przechowywania umowy", "Numer umowy"};
			String[] processKey = new String[]{"dzial", "kategorie_umowy", "nip_kontrahenta", "nazwa_kontrahenta", 
										"data_wygasniecia", "kod_kontrahenta", "indeks_umowy", "wartosc_umowy", 
										"data_zawarcia_umowy", "appropriation_request", "poziom_tajnosci", "miejsce_przechowywania_umowy","numer_umowy"};
			
			List<IndexInfo> indexes = new ArrayList<>();
			IndexInfo index;
			for(int i=0;i<daneDoAktualizacji.length;i++) {
				index = contractOrAnnex.getIndexByName(daneDoAktualizacji[i]);
				// An index is skipped when the context value is null or the document has no index
				// of that name, so only the indexes found and filled are passed on.
				if(processContextMap.get(processKey[i])!=null && index!=null) {
					index.setValue(processContextMap.get(processKey[i]));
					indexes.add(index);
				}				
			}
			// "Umowa z NND" is set to "Nie" on the signed document on every run. The lookup result
			// is used directly, so the document class must define this index.
			IndexInfo nndIndex = contractOrAnnex.getIndexByName("Umowa z NND");
			nndIndex.setValue("Nie");
			indexes.add(nndIndex);
			contractOrAnnex.setIndexes(indexes);
			documentService.updateDocument(contractOrAnnex);
			// Both context values must be non-null here because equals is called on them. Only an
			// annex whose related contract is linked to NND updates the original contract.
			if(kategoriaUmowy.equals("Aneks") && umowaPowiazanaZNnd.equals("Tak")) {
				String idUmowyPierwotnejZNND = (String) processContextMap.get("numer_umowy_powiazanej_fileid");
				// These are the first twelve names of the list above, without "Numer umowy". This
				// lets processKey be reused by position for i from 0 to 11 while the original
				// contract keeps its own number.
				String[] daneDoAktualizacjiUmowaNND = new String[]{"Dział", "Kategoria umowy", "Nip kontrahenta", "Nazwa kontrahenta", 
						   "Data wygaśnięcia", "Kod kontrahenta", "Indeks umowy", "Wartość umowy", "Data zawarcia umowy", 
						   "Appropriation request", "Poziom tajności", "Miejsce przechowywania umowy"};
				List<IndexInfo> nndIndexes = new ArrayList<>();
				// numer_umowy_powiazanej_fileid must hold a decimal document id; otherwise
				// Long.valueOf throws NumberFormatException.
				WfDocument nndContract = documentService.getDocument(Long.valueOf(idUmowyPierwotnejZNND));			
				for(int i=0;i<daneDoAktualizacjiUmowaNND.length;i++) {
					index = nndContract.getIndexByName(daneDoAktualizacjiUmowaNND[i]);
					if(processContextMap.get(processKey[i])!=null && index!=null) {
						index.setValue(processContextMap.get(processKey[i]));
						nndIndexes.add(index);
					}	
				}			
				nndContract.setIndexes(nndIndexes);
				documentService.updateDocument(nndContract);
			}
		}

		// The status is set and the whole context is saved on every path that reaches here,
		// including when no signed document was found.
		processContextMap.put("status", "Umowa zeskanowana");
		processService.setProcessContext(sProcessId, processContextMap);
	}

}
