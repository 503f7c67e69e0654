/*
 * Produces one Word document for each entry of a semicolon-separated process variable and attaches
 * each to the process. For each entry it builds a copy of the process context in which every
 * listed table column is cut down to that entry's row value. It also adds acceptor names and dates
 * taken from chosen activities. It then fills one of two templates from that map, archives the
 * result into the given document class and runs that class's new-document actions. When the delete
 * flag is set, documents of that class attached to the activity are detached and their files
 * deleted first. The running row index selects the column values and gives each file name its
 * number.
 */
package com.valdador.pwfl.client.processes.srodki_trwale.automatictask;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.cuf.template.WordTemplateService;
import com.valdador.cuf.util.TemporaryFile;
import com.valdador.cuf.util.template.WordTemplateUtil;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class WordTemplateTaskFromTable {

	public static Logger log = Logger
			.getLogger(WordTemplateTaskFromTable.class);
	/**
	 * These services are fetched once, when the class loads, and shared by every call of execute.
	 */
	public static DocumentClassService documentClassService = ServiceFactory
			.getDocumentClassService();
	public static DocumentTemplateService dts = ServiceFactory
			.getDocumentTemplateService();
	public static ProcessService processService = ServiceFactory.getProcessService();

	/**
	 * Metoda pozwalająca wygenerować tyle dokumentów, ile jest wierszy podanej kolumny
	 * Tworzy dokumenty za pomocą szablonów docx, zmieniając odpowiednio wartości polek w dokumencie.
	 * 
	 * @param i_trans
	 * @param i_processId
	 * @param i_activityId
	 * @param i_TemplateName
	 * @param i_TemplateName2
	 * @param i_DocClassName
	 * @param i_deleteOld
	 * @param i_FieldId
	 * @param i_FieldValue2 - wartosc dla ktorej (gdy pojawi sie w wartosciach argumentu i_FieldId) uzywamy szablonu numer 2
	 * @param i_listFieldsFromTable
	 * @throws Exception
	 */
	public static void execute(AppParameter i_trans, AppParameter i_processId,
			AppParameter i_activityId, AppParameter i_TemplateName, AppParameter i_TemplateName2, AppParameter i_DocClassName,
			AppParameter i_deleteOld, AppParameter i_FieldId,
			AppParameter i_FieldValue2, AppParameter i_listFieldsFromTable)
			throws Exception {


		log.trace("***************************WordTemplateTaskFromTable: START********************************");
		try {
			String processId = (String) i_processId.the_value;
			String activityId = (String) i_activityId.the_value;
			String sDocClassName = (String) i_DocClassName.the_value;
			String sTemplate = null;
			DocumentTemplateTable docTempl = null;

			
			String sTemplateName = (String) i_TemplateName.the_value;
			String sTemplateName2 = (String) i_TemplateName2.the_value;
			String sDeleteOld = (String) i_deleteOld.the_value;
			String sTemplateFieldId = (String) i_FieldId.the_value;
			String sTemplateFieldValue2 = (String) i_FieldValue2.the_value;
			String listFieldsFromTable = (String) i_listFieldsFromTable.the_value;
			
			DocumentClass docClass = documentClassService.getDocumentClass(
					sDocClassName, new String[0]);
			DocumentTemplateTable docTemplate = dts.getByName(sTemplateName,
					new String[0]);
			DocumentTemplateTable docTemplate2 = dts.getByName(sTemplateName2,
					new String[0]);

			// A missing class or template ends the task with a warning and no exception. Both
			// templates must exist, even when the second would never be chosen.
			if (docClass == null) {
				log.warn("UWAGA: Klasa dokumentów nie istnieje:"
						+ sDocClassName);
				return;
			}
			if (docTemplate == null) {
				log.warn("UWAGA: Szablon dokumentów nie istnieje:"
						+ sTemplateName);
				return;
			}
			if (docTemplate2 == null) {
				log.warn("UWAGA: Szablon dokumentów nie istnieje:"
						+ sTemplateName2);
				return;
			}
			// The class is fetched again with its indexes. Only its id is used, to pick out the
			// documents to delete below.
			DocumentClass documentClass = documentClassService
					.getDocumentClass(sDocClassName,
							new String[] { "indexes" });

			
			// Deletion runs only when the flag equals "TRUE" ignoring case. Any other value, or an
			// empty one, keeps the existing attachments.
			if (StringUtils.isNotEmpty(sDeleteOld)
					&& sDeleteOld.compareToIgnoreCase("TRUE") == 0) {
				// find all documents which are already attached to activity
				DocumentFinder documentFinder = FinderFactory
						.getDocumentFinder();
				List<WfDocument> docs = documentFinder
						.getDocumentsFromActivity(processId, activityId, new String[0]);
				for (WfDocument wfDocument : docs) {
					Long lActionDocClassId = documentClass.getId();
					// Only documents of the target class are detached and have their files
					// deleted. Other documents on the activity are left alone.
					if (lActionDocClassId.equals(wfDocument.getDocumentClassId())) {
						// delete (detach) document from activity
						DocumentService documentService = ServiceFactory
								.getDocumentService();
						// detach from process
						documentService.detachDocumentFromProcess(wfDocument,
								processId);
						// delete file from archive
						FileService fs = ServiceFactory.getFileService();
						fs.deleteFile(wfDocument.getFile().getId());
					}
				}

			}

			// ### MAIN PART ###

			// pobieranie wartości zapisanych w mapie
			Map<String, Object> context = processService.getProcessContext(processId);
			// Row values are written into this copy while the unchanged lists are still read from
			// context. If reads used NewContext, the second row would find a single value where
			// the full list should be.
			Map<String, Object> NewContext = new HashMap<String, Object>();
			NewContext.putAll(context);
			
			// The number of entries here sets the number of documents. Split with -1 keeps
			// trailing empties, so "A;B;" makes three documents.
			String sFieldValue = (String) context.get(sTemplateFieldId);
			int i = 0;																	
			
			//pobieranie aktywności
			ActivityFinder af = FinderFactory.getActivityFinder();
			List<Activity> zadania = af.findByProcessId(processId, new String[0]);
			
			//pobieranie daty i osoby akceptującej 
			for(Activity zadanie : zadania) {
				if(zadanie.getActivityDefinitionId().equals("wprowadzenie_danych")){
					NewContext = akceptujacy(NewContext, zadanie, "wnioskujacy");
				}
				if(zadanie.getActivityDefinitionId().equals("weryfikacja_ksiegowa")){
					NewContext = akceptujacy(NewContext, zadanie, "weryfikacja_ksiegowa");
				}
				if(zadanie.getActivityDefinitionId().equals("akceptacja_dyrektora_finansowego")){
					NewContext = akceptujacy(NewContext, zadanie, "dyr_finansowy");
				}
			}
			
			for (String field_value : sFieldValue.split(";", -1))
				{
							
					// lista projektów rozdzielona przecinkami
					
					String listaProjekty = (String) context.get("nr_projektu"); // Pobranie numerów projektów
					// Every ";" becomes ", ", so "P1;P2" shows as "P1, P2". The result is the same
					// on every row.
					String sProjekty = listaProjekty.replace(";", ", ");
					NewContext.put("nr_projektu", sProjekty);
					
					// INCICJACJA POLA (PRZEKAZANIE DO MAPY)
					for (String kolumna : listFieldsFromTable.split(";", -1))
					{
						NewContext = wartoscWiersza(NewContext, context , kolumna, i);
					}
			
					//pobieranie podpisu osoby odpowiedzialnej wybranej z listy
					
					String osobaOdpowZMapy = (String) NewContext.get("osoby_odpowiedzialnej_z"); 
					// osoba_odp is set only when an activity's resource matches this row's person.
					// If none matches, these fields are left empty for this row.
					NewContext.put("u_osoba_odp", "");
					NewContext.put("d_osoba_odp", "");
					for(Activity zadanie : zadania) {												
						// An activity counts only if both its definition id and its resource id
						// match. The last matching activity sets the fields.
						if(zadanie.getActivityDefinitionId().equals("akceptacja_osoby_odpowiedzialnej") && zadanie.getResourceId().equals(osobaOdpowZMapy)){
							NewContext = akceptujacy(NewContext, zadanie, "osoba_odp");
						}
					}
					
					// The comparison is exact and case-sensitive. With value2 "B" and entries
					// "A;B", row 0 uses the first template and row 1 the second.
					if (field_value.equals(sTemplateFieldValue2)) {
						sTemplate = sTemplateName2;
						docTempl = docTemplate2;
					} else {
						sTemplate = sTemplateName;
						docTempl = docTemplate;
					}
								
					String sNr = (String) NewContext.get("nr_srodka_trwalego");
					// The number starts at 1. Row 0 with nr_srodka_trwalego "7" and template "T"
					// gives "1_7 T", and the value is per row only if that field is a listed
					// column.
					String fileName = String.valueOf(i+1) + "_" + sNr + " " + sTemplate;

	                // GENEROWANIE ZAŁĄCZNIKÓW
					WfDocument wfNewDocument;

					// step 1 generate document
		
					File output = TemporaryFile.create(fileName, ".docx"); // .docx
																		// extension
					try {
						log.debug("********************* MAPA "+sFieldValue);
						// Fills the chosen template from NewContext, so every u_, d_ and row value
						// set above is visible to it.
						PrepeareDoc.prepareDocument(
								docTempl.getTemplatePath(),
								output.getAbsolutePath(), NewContext, null,
								"@", processId, null, null, false);
		
						// step 2 attach to process
						wfNewDocument = WordTemplateUtil.archiveAndAttachToProcess(
								output, processId, activityId, sDocClassName, fileName,
								WordTemplateService.OutputFormat.DOCX, true, false);
					} finally {
						// Runs in finally, so the temporary file is removed even when filling or
						// archiving throws.
						FileUtils.deleteQuietly(output); // remove temporary file
					}
					// made right actions for document class
					ServiceFactory.getDocumentClassActionService()
							.executeProcessActions(wfNewDocument,
									DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS,
									processId, activityId);
					// An exception on any row ends the whole task. Documents from earlier rows
					// stay attached.
					i++;
				}



		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// The error is logged and then rethrown wrapped, keeping the original as its cause.
			throw new Exception("Exception in GenerateDocumentFromDocx procedure: " + ex.getMessage(), ex);
		}
	}

// WSTAWIANIE WARTOŚCI DO PÓL

	// POBIERANIE POLA I WYCZYTYWANIE WARTOŚCI
	public static Map<String, Object> wartoscWiersza(Map<String, Object> contextToChange, Map<String, Object> context, String FieldName, int nrWiersza){
		
		// This is the caller's map itself, not a copy, so the put below changes the map passed in
		// as well as the one returned.
		Map<String, Object> NewContext = contextToChange;
		String wartosciPola = (String) context.get(FieldName);
		
		String rowValue = null;
		// Rows past the end of the list get "". For "10;20", row 2 yields "", while rows 0 and 1
		// yield "10" and "20".
		int dlPola = wartosciPola.split(";", -1).length;
		
		if(dlPola>nrWiersza){
			rowValue = wartosciPola.split(";", -1)[nrWiersza];
			// Only this field is parsed as a number and given grouping and two decimals in the
			// default locale; under an English locale "1234.5" becomes "1,234.50". A non-numeric
			// entry, including an empty one, throws NumberFormatException and aborts execute.
			if(FieldName.equals("wartosc_przyjecia")) {
				double d = Double.parseDouble(rowValue);
				rowValue = String.format("%1$,.2f", d);
			}
		}
		else
			rowValue = "";
		
		NewContext.put(FieldName, rowValue);
		
		return NewContext;
	}

	/**
	 * Looks up the activity's resource id as a user and stores the full name under "u_" plus pole.
	 * The last state time is stored under "d_" plus pole as year-month-day (%tF). Like
	 * wartoscWiersza, it changes the map passed in and returns it.
	 */
	public static Map<String, Object> akceptujacy(Map<String, Object> contextToChange, Activity zadanie, String pole){
		UserService us = ServiceFactory.getUserService();
		Map<String, Object> NewContext = contextToChange;
		String sUzytkownik = null;
		String sData = null;
		
		sUzytkownik = zadanie.getResourceId();
		User user = us.getUser(sUzytkownik, new String[0]);
		sUzytkownik = user.getFullName();
		NewContext.put("u_" + pole, sUzytkownik);
		
		sData = String.format("%tF", zadanie.getLastStateTime());
		NewContext.put("d_" + pole, sData);		
		return NewContext;
	}
}
