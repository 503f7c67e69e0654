/*
 * Generates an order PDF from the process context using the "PKZ - Szablon zamówienia" template.
 * The PDF is stored in the archive under the "PKZ - Zamówienia" class and attached to the current
 * process and activity as "admin". Success or failure is reported only through a "status" text
 * written into both the activity context and the process context. Both contexts are saved on every
 * run that gets past the template lookup.
 */
package com.valdador.pwfl.client.processes.komasowanie_zapotrzebowan;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Generuje zamówienie.
 */
public class GenerateOrder {
	private static final String DOC_CLASS = "PKZ - Zamówienia";
	private static final String DOC_TEMPLATE = "PKZ - Szablon zamówienia";

	private static Logger logger = Logger.getLogger(GenerateOrder.class);

	public static void execute(AppParameter s_processid, AppParameter s_activityid) {
		String sActivityId = (String) s_activityid.the_value;
		String sProcessId = (String) s_processid.the_value;

		// The failure text is the default, and it is replaced only after both archiving and
		// attaching succeed.
		String sStatus = "Błąd podczas generowania zamówienia";

		ActivityService activityService = ServiceFactory.getActivityService();
		ProcessService processService = ServiceFactory.getProcessService();

		Map<String, Object> activityContextMap = activityService.getActivityContext(sProcessId, sActivityId);
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

		DocumentTemplateService templateService = ServiceFactory.getDocumentTemplateService();
		DocumentTemplateTable template = templateService.getByName(DOC_TEMPLATE, new String[] {});

		// Generowanie PDFa
		Map<String, Object> optionalParameters = new HashMap<String, Object>();
		// These extra options are passed unchanged to PrepeareDoc: the marker string "@" and a
		// two-element flag list, first false and then true.
		optionalParameters.put("variablesMarker", "@");
		List<Boolean> whichTables = new ArrayList<Boolean>();
		whichTables.add(false);
		whichTables.add(true);
		optionalParameters.put("whichTables", whichTables);

		// Any exception from generation, lookup or attachment is caught and logged, including a
		// NullPointerException if getByName returned null. Because of this the method itself does
		// not fail, and the status keeps the failure text.
		try {
			Long docId = PrepeareDoc.createPdfAndSaveInArchive(template.getTemplatePath(), DOC_CLASS, processContextMap,
					sProcessId, optionalParameters);
			DocumentService docService = ServiceFactory.getDocumentService();
			docService.attachDocumentToProcess(docService.getDocument(docId), "admin", sProcessId, sActivityId);

			sStatus = "Wygenerowano zamówienie";
			
			logger.error("Wygenerowano zamówienie");
		} catch (Exception ex) {
			logger.error("Wystąpił problem podczas generowania dokumentu.:" + ex.getMessage(), ex);
			ex.printStackTrace();
		}
		
		// The status goes into both maps and both are saved whether or not the document was made.
		activityContextMap.put("status", sStatus);
		processContextMap.put("status", sStatus);

		activityService.setActivityContext(sProcessId, sActivityId, activityContextMap);
		processService.setProcessContext(sProcessId, processContextMap);
	}

}
