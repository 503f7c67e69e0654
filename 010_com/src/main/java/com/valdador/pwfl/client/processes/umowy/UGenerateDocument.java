/*
 * Generates a document from a template kept in the "Metryczki umów" document class, attaches it to
 * the running workflow process and adds an entry for it to five parallel, semicolon-separated
 * lists in the process context. execute reads the process context first and finds the template
 * document by its "Numer umowy" index value. It then builds the template file path, picks a
 * TemplateProcessor by file extension and generates the document. The document is attached as the
 * administrator user, and the extended lists are written back. Any exception inside is logged and
 * turns the action result into "blad"; otherwise the result is "ok".
 */
package com.valdador.pwfl.client.processes.umowy;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.pweintegration.tools.GenerateDocumentFromTemplate;
import com.valdador.pwfl.client.pweintegration.tools.templates.TemplateProcessor;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class UGenerateDocument {

	@SuppressWarnings("static-access")
	private static Logger log = Logger.getLogger(UGenerateDocument.class);
	
	
	/**
	 * The outcome is reported only through action.the_value; exceptions raised in the body are
	 * caught below and never leave this method.
	 */
	public static void execute(AppParameter action, AppParameter processId, AppParameter activityId) throws Exception {

		String sErrorMsg = "";

		try {
			String sProcessId = (String) processId.the_value;
			String sActivityId = (String) activityId.the_value;

			log.info("GenerowanieMetryczki" + " - processid: " + sProcessId + ", activityid: " + sActivityId);

			// nazwa klasy dokumentu w ktorej mamy archiwizowac
			String docClassName = "Metryczki umów";

			String templateName = "Metryczka umowy";
			// Stays empty when the index search finds no template document, so the extension taken
			// from it below is empty as well.
			String templatePath="";

			// The context map is read once here and the same map, with the five lists extended, is
			// written back whole at the end.
			ProcessService processService = ServiceFactory.getProcessService();
			// getting all values from process context
			Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);


			// load document class from archiwum bpm
			DocumentClassService dcs = ServiceFactory.getDocumentClassService();
			// The "indexes" hint asks for the class's indexes, which getIndexId walks to resolve
			// an index name.
			DocumentClass docClass = dcs.getDocumentClass(docClassName, new String[] { "indexes" });

			//get template from the same document class
			DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
			Map<Long, Object> map = new HashMap<Long, Object>();
			// The template lives among the class's own documents and is found by putting its name
			// into the "Numer umowy" index; an absent index makes getIndexId throw, which ends as
			// "blad".
			map.put(getIndexId("Numer umowy", docClass), templateName);

			// Only the first match is used; any further documents with the same index value are
			// ignored.
			Iterator iterator = documentFinder.findByIndexes(docClass.getId(), map, null, null, null, new String[0]).getData().iterator();
			if (iterator.hasNext()) {

				WfDocument document = (WfDocument) iterator.next();

				templatePath = document.getFile().getSystemFileName();
				// The directory path is joined straight to the system file name, with no separator
				// added.
				templatePath = document.getFile().getPath() + templatePath;

				log.debug("templatePath:" + templatePath);

			}

			//load documentTemplate
			DocumentTemplateTable templatePathTable = new DocumentTemplateTable(templateName, templatePath, "proces_umow");

			//extract extension from path
			String sExtension = FilenameUtils.getExtension(templatePath);

			//create TemplateProcessor
			TemplateProcessor templateProcessor = GenerateDocumentFromTemplate.getTemplateProcessor(sExtension);

			// An unsupported extension is turned into an exception with a readable message, which
			// the catch below maps to "blad".
			if (templateProcessor == null) {
				throw new NullPointerException(String.format("Not found template processor for extension: %s (%s)", sExtension, templateName));
			}

			//generate document
			WfDocument document = templateProcessor.generate(docClass, templatePathTable, sProcessId, sActivityId, new ArrayList<>(), new ArrayList<>());

			//attach document to process with admin user
			DocumentService documentService = ServiceFactory.getDocumentService();
			// The attaching user comes from the Shark property DEFAULT_ADMINISTRATOR_USERNAME,
			// falling back to "admin" when it is unset.
			documentService.attachDocumentToProcess(document, Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME", "admin"), sProcessId, sActivityId);

			String akcja = (String) processContextMap.get("dt1_akcja");
			String dokumentWymagany = (String) processContextMap.get("dokument_wymagany");
			String klasaDokumentu = (String) processContextMap.get("klasa_dokumentu");
			String nazwaDokumentu = (String) processContextMap.get("nazwa_dokumentu");
			String nazwaDokumentuDocId = (String) processContextMap.get("nazwa_dokumentu_docid");

			// dt1_akcja must be present in the context; a null value throws here and ends as
			// "blad". Its emptiness alone decides the separator for all five lists, so entries
			// stay aligned by position: "" becomes "[POKAZ]", while "[POKAZ]" becomes
			// "[POKAZ];[POKAZ]".
			if (!akcja.equals(""))
			{
				akcja = akcja + ";";
				dokumentWymagany = dokumentWymagany + ";";
				klasaDokumentu = klasaDokumentu + ";";
				nazwaDokumentu = nazwaDokumentu + ";";
				nazwaDokumentuDocId = nazwaDokumentuDocId + ";";
			}

			akcja = akcja + "[POKAZ]";
			dokumentWymagany = dokumentWymagany + "NIE";
			klasaDokumentu = klasaDokumentu + "Metryczki umów";
			nazwaDokumentu = nazwaDokumentu + "Metryczka umowy";
			// The docid list receives the generated file's id, tying this entry to the document
			// just attached.
			nazwaDokumentuDocId = nazwaDokumentuDocId + document.getFile().getId();

			processContextMap.put("dt1_akcja", akcja);
			processContextMap.put("dokument_wymagany", dokumentWymagany);
			processContextMap.put("klasa_dokumentu", klasaDokumentu);
			processContextMap.put("nazwa_dokumentu", nazwaDokumentu);
			processContextMap.put("nazwa_dokumentu_docid", nazwaDokumentuDocId);

			processService.setProcessContext(sProcessId, processContextMap);

			log.debug("DocId = " + String.valueOf(document.getFile().getId()) + ", was added to process");

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			sErrorMsg = "Error: " + ex.getMessage();
		}

		// Any caught exception leaves a non-empty message, even when getMessage() is null, because
		// of the "Error: " prefix.
		if (!(sErrorMsg.isEmpty())) {
			//error
			action.the_value = "blad";
		} else {
			//ok
			action.the_value = "ok";
		}
		return;
	}

	/**
	 * Linear search by exact name that returns the first matching index id; when no index matches
	 * it throws NullPointerException with its own message rather than returning null.
	 */
	private static Long getIndexId(String indexName, DocumentClass docClass) {
		for (DocumentClassIndex index : docClass.getIndexes()){
			if(index.getName().equals(indexName)){
				return index.getId();
			}
		}
		throw new NullPointerException("Nie ma takiego indeksu");
	}

}
