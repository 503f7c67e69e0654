/*
 * Automatic workflow activity that sends a templated mail to each login that
 * EmailNotificationTools.getPersonsFromProcess returns and that has an address. When the context
 * flag "czy_dolaczyc_raporty_do_powiadomienia_mailowego" is "Tak", the files of every document in
 * the process are attached. The context is read and written back through SharkClientFunctions in
 * the activity's own transaction. Per-recipient errors are logged and skipped. Errors after the
 * context is read are logged and not rethrown.
 */
package com.valdador.pwfl.client.processes.testy_technologiczne;

import com.talrarex.CUF.util.extension.SendTemplateEmail;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class SendMailToInformedPersonsWithAttachments {

	public static String sHTMLTemplate = Shark.getInstance().getProperties().getProperty("MeilWithAttachmentTemplate");
	public static String sEmailSubject = "Powiadomienie mailowe z wygenerowanym zalacznikiem";
	public static Logger log = Logger.getLogger(SendMailAboutRejecting.class);

	public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction)
			throws Exception {
		String sActivityId = (String)activityId.the_value;
		String sProcessId = (String)processId.the_value;
		SharkTransaction st = (SharkTransaction)transaction.the_value;
		// Outside the try, so a failure to read the context reaches the caller.
		Map<String, Object> processContextMap = SharkClientFunctions.getProcessContextMap(st, sProcessId);
		try {
			if (StringUtils.isEmpty(sHTMLTemplate)) {
				log.debug("Brak zdefiniowanego pola sHTMLTemplate w pliku konfiguracyjnym shark");
			}
			log.trace(
					"************** **************  Rozpoczynam dzialanie zadania automatycznego rozsyłającego powiadomienia meilowe do osób informowanych************* ************** ");
			ArrayList<String> PersonsToNotice = EmailNotificationTools.getPersonsFromProcess(processContextMap);
			
			for (String userLogin : PersonsToNotice) {
				try {
				String sEmail = ServiceFactory.getUserService().getUser(userLogin).getEmail();
				if (StringUtils.isNotEmpty(sEmail)) {
					HashMap<String, String> emailContentMap = new HashMap<String, String>();
					emailContentMap.putAll(EmailNotificationTools.convertHashMap(processContextMap));

					// The document paths are looked up again for each recipient, even when no
					// attachment is sent.
					List<String> ListOfAddedAttachmentsPaths = AttachGeneratedTemplate(sProcessId);

					// A missing flag becomes "null", which sends without attachments; the
					// comparison is exact and case-sensitive.
					String sAttachReport = String
							.valueOf(processContextMap.get("czy_dolaczyc_raporty_do_powiadomienia_mailowego"));

					Map<String, Object> customVariables = new HashMap<String, Object>();

					log.debug(
							"************** Rozpoczynam dzialanie funkcji przesyłającej powiadomienia e-mail***************");

					log.debug("************ Email zostanie wysłany na adres : " + sEmail);
					// The two conditions exclude each other, so each recipient gets exactly one
					// Send call.
					if (sAttachReport.equals("Tak")) {

						SendTemplateEmail.Send(sEmail, sHTMLTemplate, sEmailSubject, sActivityId, sProcessId, st,
								ListOfAddedAttachmentsPaths, customVariables);
					}
					if (!sAttachReport.equals("Tak")) {

						SendTemplateEmail.Send(sEmail, sHTMLTemplate, sEmailSubject, sActivityId, sProcessId, st);
					}
					// Logged whenever Send returns without throwing.
					log.debug("************** Wysłanie powiadomienia e-mail powiodło się ***************");
				}
				} catch (Exception e) {
					log.error("Blad podczas wysylki powiadomienia do uzytkownika: " + userLogin, e);
				}
			}
			SharkClientFunctions.setProcessContextMap(st, sProcessId, processContextMap);

		} catch (Exception e) {
			// Logged only, so the activity finishes normally.
			log.error(e.getMessage(), e);
		}
	}

	public static List<String> AttachGeneratedTemplate(String sProcessId) {
		log.debug(
				" ********* Rozpoczynam działanie funkcji dodającej do załącznika wygenerowany szablon przeprowadzenia testu");
		List<WfDocument> lListOfDocumentsInProcess = FinderFactory.getDocumentFinder()
				.getDocumentsFromProcess(sProcessId);
		List<String> ListOfAddedAttachmentsPaths = new ArrayList<String>();

		for (WfDocument document : lListOfDocumentsInProcess) {
			// Plain concatenation: "/arch/" and "t.pdf" give "/arch/t.pdf", so the full path must
			// already end with a separator.
			String sFilePath = document.getFile().getFullPath() + document.getFile().getFileName();
			log.debug("sFilePath:" + sFilePath);
			ListOfAddedAttachmentsPaths.add(sFilePath);
		}
		return ListOfAddedAttachmentsPaths;
	}

}
