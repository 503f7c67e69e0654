/*
 * Builds a PDF of a help-desk ticket and stores it in the document archive, linked to the given
 * process and activity. The process and activity contexts are read first, and then the "Zgloszenie
 * HD" document class and template are looked up. GeneratePdfFromXml turns both contexts into a PDF
 * stream. That stream becomes the content of a new DocumentDefinition, which is handed to
 * DocumentService.addDocument together with the initiator and the generated indexes.
 */
package com.valdador.pwfl.client.processes.help_desk;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.documents.GeneratePdfFromXml;
import com.valdador.pwfl.client.util.extension.documents.IndexesUtil;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Generowanie PDFa ze zgłoszeniem
 */
public class HelpDeskGeneratePdf {
	/**
	 * Both parameters must carry String values or null; any other type makes the casts throw
	 * ClassCastException before any service is called.
	 */
	public static void execute(AppParameter processId, AppParameter activityId) throws Exception

	{
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		ProcessService processService = ServiceFactory.getProcessService();
		ActivityService activityService = ServiceFactory.getActivityService();

		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		Map<String, Object> activityContextMap = activityService.getActivityContext(sProcessId, sActivityId);

		// The class and the template share one name. The stored file is named after the template,
		// and the class's id and description are reused for the stored document below.
		String sDocClass = "Zgloszenie HD";
		String sDocTemplate = "Zgloszenie HD";

		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass docClass = dcs.getDocumentClass(sDocClass, new String[] { "indexes" });

		DocumentTemplateService templateService = ServiceFactory.getDocumentTemplateService();
		DocumentTemplateTable template = templateService.getByName(sDocTemplate, new String[] {});

		// An empty expected-resolution date is replaced by "n/a" before generation. The key must
		// be present, because toString on a missing value throws NullPointerException. The
		// replacement is made only in the map handed to the generator and the indexes; this method
		// never saves it back to the activity.
		if (activityContextMap.get("przewidziana_data_rozwiazania").toString().length() == 0)
			activityContextMap.put("przewidziana_data_rozwiazania", "n/a"); // Proteza

		InputStream is = GeneratePdfFromXml.generate(docClass, template, activityContextMap, processContextMap,
				new HashMap<String, Object>());

		DocumentDefinition newDoc = new DocumentDefinition();
		newDoc.setDocumentClassId(docClass.getId());
		newDoc.setFileName(sDocTemplate + ".pdf");
		newDoc.setDescription(docClass.getDescription() + " - Plik PDF utworzony automatycznie.");
		// The user name comes from "Initiator" in the activity context, not the process context,
		// so that key must be present there.
		newDoc.setUserName(activityContextMap.get("Initiator").toString());
		newDoc.setInputStream(is);
		newDoc.setProcessId(sProcessId);
		newDoc.setActivityId(sActivityId);
		newDoc.setIndexes(IndexesUtil.generateIndexesFromProcess(docClass, activityContextMap, sProcessId));

		DocumentService documentService = ServiceFactory.getDocumentService();
		documentService.addDocument(newDoc);
	}
}
