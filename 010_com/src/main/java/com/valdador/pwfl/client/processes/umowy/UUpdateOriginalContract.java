/*
 * Sets the expiry-date index of an archived contract document from the current workflow process
 * and reports the result to the caller. The process and activity ids come in as parameters, and
 * the process context supplies both the document's file id and the new date. The document is
 * loaded through the document service, its index is changed and it is saved. The outcome goes back
 * in s_akcja as "ok" or "blad". On "blad" an explanatory comment is also attached to the activity.
 */
package com.valdador.pwfl.client.processes.umowy;

import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.util.extension.form.FormUtil;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class UUpdateOriginalContract {

	public static Logger log = Logger.getLogger(UUpdateOriginalContract.class);

	/**
	 * The three parameters are value holders: the process and activity ids are read from the_value
	 * as Strings, and s_akcja.the_value is written as the result.
	 */
	public static void execute(AppParameter s_akcja, AppParameter s_processid, AppParameter s_activityid) {

		String sProcessId = (String) s_processid.the_value;
		String sActivityId = (String) s_activityid.the_value;

		log.info(String.format("Aktualizacja dat umowy pierwotnej (processid: %s, activityid: %s)", sProcessId, sActivityId));

		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		
		// success is true only when the document was found and updateDocument returned without
		// throwing. A missing document and any exception both leave it false.
		boolean success;
		try {
			String contractNr = (String)processContextMap.get("numer_umowy_powiazanej_fileid");
			String dateOfExpiry = (String)processContextMap.get("data_wygasniecia");
			
			DocumentService documentService = ServiceFactory.getDocumentService();
			// The context value must be a decimal file id. If it is null or not numeric,
			// Long.valueOf throws NumberFormatException, which the catch below turns into "blad".
			WfDocument contract = documentService.getDocument(Long.valueOf(contractNr));
			if (contract != null) {
				log.debug("Aktualizacja 'Date wygaśnięcia' w umowie o file id: " + contractNr);
				log.debug("Nowa 'Date wygaśnięcia': " + dateOfExpiry);
				//idx: Data wygaśnięcia
	    		contract.setIndexValue("Data wygaśnięcia", dateOfExpiry);
				documentService.updateDocument(contract);
				success = true;
			} else {
				log.warn(String.format("Not found document of class 'Umowy/Aneksy podpisane' (processId: %s)", sProcessId));
				success = false;
			}
		} catch (Exception ex) {
			success = false;
			log.error(ex.getMessage(), ex);
		}
		// On failure the same fixed message is added as an activity comment whatever the cause.
		// The specific reason is only written to the log.
		if (success) {
			s_akcja.the_value = "ok";
		} else {
			String errorMsg = "Wystąpił błąd podczas aktualizacji daty wygaśnięcia w umowie pierwotnej";
			FormUtil.addComment(sProcessId, sActivityId, errorMsg);
			s_akcja.the_value = "blad";
		}
	}

}
