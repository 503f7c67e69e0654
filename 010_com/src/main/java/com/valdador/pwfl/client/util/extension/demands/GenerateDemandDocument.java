/*
 * Builds a demand metadata PDF for a workflow activity and stores it in the document archive.
 * execute reads the activity and process context maps, loads the "Zapotrzebowania" document class
 * and the "ZZMetryczka" template, and passes both maps to GeneratePdfFromXml.generate. It also
 * passes a map of user full names built by getAdditionalVariableMap, which generate exposes to the
 * template as the "add" data source. The resulting stream is wrapped in a DocumentDefinition and
 * saved through DocumentService.addDocument.
 */
package com.valdador.pwfl.client.util.extension.demands;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.administration.user.UserService;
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
 * Skrypt generujący metryczki zapotrzebowań
 */
public class GenerateDemandDocument {

	/**
	 * Both parameters are read through the_value.toString(), so a null value throws
	 * NullPointerException before any service is called.
	 */
	public static void execute(
					// Process Id
					AppParameter i_processId,
					// Activity Id
					AppParameter i_activityId) throws Exception {


		ActivityService activityService = ServiceFactory.getActivityService();
		ProcessService processService = ServiceFactory.getProcessService();
		
		String sActivityId = i_activityId.the_value.toString();
		String sProcessId = i_processId.the_value.toString();
				
		// The activity context must hold "Initiator" and the four user variables read below; the
		// process context only feeds the template.
		Map<String, Object> activityContextMap = activityService.getActivityContext(sProcessId, sActivityId);
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

		String sDocClass = "Zapotrzebowania";
		String sDocTemplate = "ZZMetryczka";
		
		// pobieramy klasę dokumentów
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass docClass = dcs.getDocumentClass(sDocClass, "indexes");
		 
		// pobieramy model na podstawie nazwy
		DocumentTemplateService templateService = ServiceFactory.getDocumentTemplateService();
		DocumentTemplateTable template = templateService.getByName(sDocTemplate);

		// generujemy dokument
		InputStream is = GeneratePdfFromXml.generate(docClass, template, activityContextMap, processContextMap, 
				getAdditionalVariableMap(activityContextMap));

		// tworzymy dokument
		DocumentDefinition newDoc = new DocumentDefinition();
		newDoc.setDocumentClassId(docClass.getId());
		// The file name comes from the template name alone, so every document from this method is
		// named ZZMetryczka.pdf.
		newDoc.setFileName(sDocTemplate + ".pdf");
		newDoc.setDescription("Metryczki zapotrzebowań - Plik PDF utworzony automatycznie.");
		// A missing "Initiator" variable makes toString() throw NullPointerException, after the
		// PDF stream has already been produced.
		newDoc.setUserName(activityContextMap.get("Initiator").toString());
		newDoc.setInputStream(is);
		newDoc.setProcessId(sProcessId);
		newDoc.setActivityId(sActivityId);
		// Each index id gets the value of the activity variable whose workflow data field name
		// equals the index name, compared case-insensitively.
		newDoc.setIndexes(IndexesUtil.generateIndexesFromProcess(docClass, activityContextMap, sProcessId));
		DocumentService documentService = ServiceFactory.getDocumentService();
		documentService.addDocument(newDoc);
		
	}
	
	/**
	 * Replaces each of the four user variables with that user's full name for the template. Each
	 * variable must be present and a String, or the cast or length() call throws. An empty string
	 * stays empty without a lookup, so "kupujacy" = "" gives "kupujacy" → "".
	 */
	private static Map<String, Object> getAdditionalVariableMap(Map<String, Object> activityContextMap) {
		Map<String, Object> mVariableMap = new HashMap<String, Object>();
		
		UserService userService = ServiceFactory.getUserService();
		
		String sBuyer = (String) activityContextMap.get("kupujacy");
		// A non-empty id such as "u1" is looked up, and its getFullName() result is stored under
		// the same key "kupujacy".
		mVariableMap.put("kupujacy", sBuyer.length() > 0 ? userService.getUser(sBuyer).getFullName() : "");
		 
		String sSuperior = (String) activityContextMap.get("przelozony"); 
		mVariableMap.put("przelozony", sSuperior.length() > 0 ? userService.getUser(sSuperior).getFullName() : "");

		String sDirector = (String) activityContextMap.get("dyrektor");
		mVariableMap.put("dyrektor", sDirector.length() > 0 ? userService.getUser(sDirector).getFullName() : "");
		 
		String sUser = (String) activityContextMap.get("uzytkownik");
		mVariableMap.put("uzytkownik", sUser.length() > 0 ? userService.getUser(sUser).getFullName() : "");
		
		return mVariableMap;
	}
	
}
