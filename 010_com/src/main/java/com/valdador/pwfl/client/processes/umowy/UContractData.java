/*
 * Prepares a new contract process. It looks up the contract category in a custom table to decide
 * whether document control is required and to build the lists of required documents. When a
 * related contract is referenced, it attaches that document and puts it first in those lists. It
 * then generates the contract number as NNNNN/MM/YYYY from a separate sequence per year. The
 * context is saved only after all of these steps succeed. Any exception instead sets the action
 * parameter to "cofnij" and adds a comment to the activity.
 */
package com.valdador.pwfl.client.processes.umowy;

import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.util.extension.form.FormUtil;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class UContractData {
	private static Logger log = Logger.getLogger(UContractData.class);
	
	/**
	 * s_akcja works as an output parameter and is written only when an exception is caught.
	 */
	public static void execute(AppParameter s_akcja, AppParameter s_processid, AppParameter s_activityid) throws Exception {
		String sProcessId = (String)s_processid.the_value;
		String sActivityId =(String)s_activityid.the_value;
		
		log.info("Pobieranie danych o umowie - processid: " + sProcessId + ", activityid: " + sActivityId);
		
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		
		try {
			/*
			 * Get data about category: does it require additional form of approval
			 */
			log.debug("Pobranie kategorii umowy");
			String sCategory = (String)processContextMap.get("kategorie_umowy");
			// Quotes in the category are doubled for the SQL literal. A null category is formatted
			// as the text null, so the query then matches kategoria='null'.
			String sQuery = String.format("SELECT * FROM pm_custom_um_kategorie_umowy WHERE kategoria='%s'",
					sCategory == null ? null : sCategory.replace("'", "''"));
			SQLFinder finder = FinderFactory.getSQLFinder(); 
			SQLBuilder builder = new SQLBuilder(sQuery);
			builder.addScalar("kategoria", StandardBasicTypes.STRING);
			builder.addScalar("wymagana_kontrola", StandardBasicTypes.STRING);
			builder.addScalar("wymagany_typ", StandardBasicTypes.STRING);
			List<Map<String, Object>> data = finder.find(builder);
			// With no matching category row, the control flag and the document lists in the
			// context are left as they were.
			if(data.size()==0) {
				//brak kategorii w bazie - działanie domyślne, nie możemy coś wymagać od osoby skanującej umowę
			}else {
				String wymaganyTyp = (String) data.get(0).get("wymagany_typ");
				String wymaganaAkceptacja = (String) data.get(0).get("wymagana_kontrola");
			
				// The comparison ignores letter case; any other non-null value stores "Nie", and a
				// null value leaves kontrola_dokumentu_wymagana untouched.
				if (wymaganaAkceptacja != null) {
					if (wymaganaAkceptacja.equalsIgnoreCase("Tak")) {
						log.debug("Kontrola dokumentu wymagana");
						processContextMap.put("kontrola_dokumentu_wymagana", "Tak");
					} else {
						log.debug("Kontrola dokumentu NIEwymagana");
						processContextMap.put("kontrola_dokumentu_wymagana", "Nie");
					}
				}
				if (wymaganyTyp != null) {
					/*
					 * split string into substrings
					 */
					String[] wymaganeTypyTab = wymaganyTyp.split(";",-1);
					String dokumentWymagany="";
					String akcja = "";
					String nazwaDokumentu = "";
					String nazwaDokumentuDocid = "";
					// For "A;B" this builds dokument_wymagany "TAK;TAK" and dt1_akcja
					// "[DODAJ][POKAZ];[DODAJ][POKAZ]". The name and docid lists become ";", two
					// empty entries waiting to be filled.
					for(int i =0;i<wymaganeTypyTab.length;i++) {
						dokumentWymagany = dokumentWymagany.concat("TAK");
						akcja = akcja.concat("[DODAJ][POKAZ]");
						if(i<wymaganeTypyTab.length-1) {
							dokumentWymagany = dokumentWymagany.concat(";");
							akcja = akcja.concat(";");
							nazwaDokumentu = nazwaDokumentu.concat(";");
							nazwaDokumentuDocid = nazwaDokumentuDocid.concat(";");
						}
					}
					log.debug("Dokumenty wymagane:" + wymaganyTyp);
					processContextMap.put("dt1_akcja", akcja);
					processContextMap.put("dokument_wymagany", dokumentWymagany);
					processContextMap.put("klasa_dokumentu",wymaganyTyp);
					processContextMap.put("nazwa_dokumentu", nazwaDokumentu);
					processContextMap.put("nazwa_dokumentu_docid", nazwaDokumentuDocid);
				}
			}
			/*
			 * Is contract bound to any other contract?
			 */
			String relatedContractDocumentId = (String)processContextMap.get("numer_umowy_powiazanej_fileid");
			// A missing or empty related-contract id skips this whole step.
			if(relatedContractDocumentId != null && !relatedContractDocumentId.equals("") ) {
				DocumentService documentService = ServiceFactory.getDocumentService();
				WfDocument document = documentService.getDocument(Long.valueOf(relatedContractDocumentId));							
				
				// A related id that resolves to no document is only logged; the lists and the
				// attachments are unchanged.
				if (document == null) {
					String msg = "W umowie pierwotnej brakuje dokumentu w klasie 'Umowy/Aneksy podpisane'. "
						+ "DocIds procesu = " + relatedContractDocumentId;
					log.debug(msg);
				} else {
					String akcja = (String)processContextMap.get("dt1_akcja");
					String dokumentWymagany = (String)processContextMap.get("dokument_wymagany");
					String klasaDokumentu = (String)processContextMap.get("klasa_dokumentu");
					String nazwaDokumentu = (String)processContextMap.get("nazwa_dokumentu");
					String nazwaDokumentuDocId = (String)processContextMap.get("nazwa_dokumentu_docid");
					// The related contract becomes the first row, so a separator is prepended only
					// when dt1_akcja already has content. "[DODAJ][POKAZ]" therefore becomes
					// "[POKAZ];[DODAJ][POKAZ]", while an empty list becomes just "[POKAZ]".
					if (!akcja.equals("")) {
						akcja = ";" + akcja;
						dokumentWymagany = ";" + dokumentWymagany;
						klasaDokumentu = ";" + klasaDokumentu;
						nazwaDokumentu = ";" + nazwaDokumentu;
						nazwaDokumentuDocId = ";" + nazwaDokumentuDocId;
					}
					akcja = "[POKAZ]" + akcja;
					dokumentWymagany = "NIE (UMOWA POWIĄZANA)" + dokumentWymagany;
					klasaDokumentu = "Umowy/Aneksy podpisane" + klasaDokumentu;
					nazwaDokumentu = document.getFile().getFileName() + nazwaDokumentu;
					nazwaDokumentuDocId = document.getFile().getId() + nazwaDokumentuDocId;
					
					// The document is attached to this process and activity under the
					// administrator user name taken from a Shark property.
					String sAdminUserName = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME");		
					documentService.attachDocumentToProcess(document, sAdminUserName, sProcessId, sActivityId);

					processContextMap.put("dt1_akcja", akcja);
					processContextMap.put("dokument_wymagany", dokumentWymagany);
					processContextMap.put("klasa_dokumentu", klasaDokumentu);
					processContextMap.put("nazwa_dokumentu", nazwaDokumentu);
					processContextMap.put("nazwa_dokumentu_docid", nazwaDokumentuDocId);
				}
			}
			log.debug("Określenie numeru umowy. Format numeru: NNNNN/MM/YYYY");
			/*
			 * Assemble document number according to pattern: NNNNN/MM/YYYY
			 * NNNNN - number of current document, form: a five-digit number with leading zeros
			 * MM - month
			 * YYYY - year
			 */
			StringBuilder sbNrDokumentu = new StringBuilder();
			
			Calendar cal = Calendar.getInstance();
			/* get MM/yyyy
			 */
			DateFormat dateFormat = new SimpleDateFormat("MM/yyyy");
			// The current month is zero-padded, so the third month gives "03" followed by a slash
			// and the four-digit year.
			String sMM_YYYY = dateFormat.format(cal.getTime());
			/*
			 * number of document in current year 
			 * Sequence name: ProcesUmow_ndUmowy_<bieżący rok>
			 */
			String sSequenceName = String.format("ProcesUmow_ndUmowy_%d", cal.get(Calendar.YEAR));
			log.debug("Nazwa sekwencji: " + sSequenceName);
			long lNNNNN = SequenceUtils.nextValue(sSequenceName);
			String sNNNNN = String.valueOf(lNNNNN);
			/*
			 * leading zeros
			 */
			char[] fill = new char[5-sNNNNN.length()];
			Arrays.fill(fill, '0');
			sbNrDokumentu.append(new String(fill));
			/*
			 * append the number
			 */
			sbNrDokumentu.append(lNNNNN);
			sbNrDokumentu.append("/");
			sbNrDokumentu.append(sMM_YYYY);
			log.debug("Numer dokumentu: " + sbNrDokumentu.toString());
			// The result, such as "00042/03/" followed by the year, is stored as numer_umowy.
			processContextMap.put("numer_umowy", sbNrDokumentu.toString());
			
			// The context is saved only here, at the end of the try block.
			processService.setProcessContext(sProcessId, processContextMap);
		} catch (Exception e) {
			// Because the failure happens before setProcessContext, none of the context changes
			// made above are saved. Only "cofnij" in s_akcja and the activity comment report the
			// error.
			s_akcja.the_value="cofnij";
			log.error(e.getMessage(),e);
			String sErr = "Błąd podczas generowania nr dokumentu. Komunikat: " + e.getMessage();
			FormUtil.addComment(sProcessId, sActivityId, sErr);
		}
	}
}
