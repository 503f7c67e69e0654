/*
 * Generates a PDF from a named document template, fills it with the process variables and attaches
 * it to the current activity. Six numeric variables are reformatted with two decimals and digit
 * grouping. A computed "kwota_do_wypłaty" is added as podsum_kosztow_ikea minus kwota_zaliczki.
 * When the deleteOld flag is TRUE, documents of the target class already on the activity are
 * detached and their files deleted. The new PDF is then archived and attached, and the
 * NEW_DOCUMENT_IN_PROCESS class actions run for it.
 */
package com.valdador.pwfl.client.processes.delegacje;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.cuf.template.WordTemplateService;
import com.valdador.cuf.util.TemporaryFile;
import com.valdador.cuf.util.template.WordTemplateUtil;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * i_DocClassName Nazwa klasy wygenerowanego dokumentu
 * i_TemplateName Nazwa szablonu do utworzenia dokumentu
 * i_user uzytkownik (nieuzywany)
 * i_processId Id procesu
 * i_activityId Id aktualnej aktywności
 * i_deleteOld Flaga świadcząca o tym, że istniejącone dokumenty zostana usuniete. Przyjmuj wartość TRUE oraz FALSE
 */
public class AGeneratePdf {

	/**
	 * The services are fetched once when the class loads and are shared by every call.
	 */
	public static Logger log = Logger.getLogger(AGeneratePdf.class);
	public static DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
	public static DocumentTemplateService dts = ServiceFactory.getDocumentTemplateService();
	public static ProcessService processService = ServiceFactory.getProcessService();
	
	public static void execute(
				AppParameter i_DocClassName,  	// Nazwa klasy wygenerowanego dokumentu
				AppParameter i_user,			// uzytkownik
				AppParameter i_processId,		// Id procesu
				AppParameter i_activityId,		// Id aktualnej aktywności
				AppParameter i_TemplateName,	// Nazwa szablonu do utworzenia dokumentu
				AppParameter i_deleteOld		// Flaga świadcząca o tym, że istniejącone dokumenty zostana usuniete. Przyjmuj wartość TRUE oraz FALSE
			) throws Exception {
		log.info("*** AGeneratePdf application ***");
		String sDocClassName = (String)i_DocClassName.the_value;
		String processId = (String)i_processId.the_value;
		String activityId = (String)i_activityId.the_value;
		String sTemplateName = (String)i_TemplateName.the_value;
		String sDeleteOld = (String)i_deleteOld.the_value;
		
		// Formatting goes into a copy so the raw context stays available for the arithmetic below.
		Map<String,Object> context = processService.getProcessContext(processId);
		Map<String, Object> NewContext = new HashMap<String, Object>();
		NewContext.putAll(context);
		String sNrDelegacji = (String) context.get("id_delegacji");
		NewContext = wartoscWiersza(NewContext, context, "ilosc_km_do_rozliczenia");
		NewContext = wartoscWiersza(NewContext, context, "stawka_za_km");
		NewContext = wartoscWiersza(NewContext, context, "ryczalt_za_dojazdy_ikea");
		NewContext = wartoscWiersza(NewContext, context, "podsum_kosztow_ikea");
		NewContext = wartoscWiersza(NewContext, context, "kwota_zaliczki");
		NewContext = wartoscWiersza(NewContext, context, "szacowane_koszty");
		
		// The raw context values are parsed, not the copies in NewContext, because the formatted
		// copies may hold grouping separators such as "1,234.50" that Double.parseDouble rejects.
		String spodsum_kosztow_ikea = String.valueOf(context.get("podsum_kosztow_ikea"));
		double podsum_kosztow_ikea = Double.parseDouble(spodsum_kosztow_ikea);
		
		String skwota_zaliczki = String.valueOf(context.get("kwota_zaliczki"));
		double kwota_zaliczki = Double.parseDouble(skwota_zaliczki);
		
		// For example, 1500 minus 500.5 gives 999.5, formatted as "999.50". Grouping and decimal
		// marks follow the default locale.
		NewContext.put("kwota_do_wypłaty", String.format("%1$,.2f",(podsum_kosztow_ikea - kwota_zaliczki)));
		
    	DocumentClass docClass = documentClassService.getDocumentClass(sDocClassName);
		DocumentTemplateTable docTemplate = dts.getByName(sTemplateName);
		
		
		// Both lookups are checked before any deletion, so a missing class or template ends the
		// call with only a warning and no changes.
		if(docClass == null) {
			log.warn("UWAGA: Klasa dokumentów nie istnieje:" + sDocClassName);
			return;
		}
		
		if(docTemplate == null) {
			log.warn("UWAGA: Szablon dokumentów nie istnieje:" + sTemplateName);
			return;
		}

		DocumentClass documentClass = documentClassService.getDocumentClass(sDocClassName, "indexes");
		// Only "TRUE" in any letter case enables deletion. Null, empty or other values keep the
		// existing documents.
		if (StringUtils.isNotEmpty(sDeleteOld)
				&& sDeleteOld.compareToIgnoreCase("TRUE")==0 )
		{
			DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
			List<WfDocument> docs = documentFinder.getDocumentsFromActivity(processId, activityId, new String[]{});
			for (WfDocument wfDocument : docs) 
			{
				Long lActionDocClassId = documentClass.getId();
				if(wfDocument.getDocumentClassId() == lActionDocClassId)
				{
					DocumentService documentService = ServiceFactory.getDocumentService();
					documentService.detachDocumentFromProcess(wfDocument, processId);
					FileService fs = ServiceFactory.getFileService();
					fs.deleteFile(wfDocument.getFile().getId());
				}
			}
		}

		WfDocument wfNewDocument = null;
		// Template name plus the process's id_delegacji, for example "Wniosek 12", serves as both
		// the temporary file prefix and the archived document name.
		String fileName = sTemplateName + " " + sNrDelegacji;
		File output = TemporaryFile.create(fileName, ".pdf");
		try
		{
			PrepeareDoc.prepareDocument(docTemplate.getTemplatePath(), output.getAbsolutePath(), NewContext, null, "@", processId, null, null, true);
			wfNewDocument = WordTemplateUtil.archiveAndAttachToProcess(output, processId, activityId, sDocClassName, fileName, WordTemplateService.OutputFormat.PDF, true, false);
		}
		finally
		{
			// The temporary PDF is removed whether or not generation or archiving succeeded,
			// because archiving has already taken its copy.
			FileUtils.deleteQuietly(output);
		}
		// This step is reached only if archiving returned without throwing, and it receives the
		// newly attached document.
		ServiceFactory.getDocumentClassActionService()
				.executeProcessActions(wfNewDocument, DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS, processId, activityId);

	}
	
	/**
	 * Parses context[FieldName] and writes it back into contextToChange as a string with two
	 * decimals and grouping, for example "12.5" becomes "12.50". It returns the same map it
	 * changed, not a copy. A missing field becomes the text "null" through String.valueOf and
	 * fails parsing with NumberFormatException.
	 */
	public static Map<String, Object> wartoscWiersza(Map<String, Object> contextToChange, Map<String,Object> context, String FieldName) {
		Map<String, Object> NewContext = contextToChange;
		String wartosciPola = String.valueOf(context.get(FieldName));
		double d = Double.parseDouble(wartosciPola);
		NewContext.put(FieldName, String.format("%1$,.2f", d));
		return NewContext;
	}
}
