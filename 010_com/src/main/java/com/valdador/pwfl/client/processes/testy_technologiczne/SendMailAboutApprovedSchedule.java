/*
 * Automated workflow step that emails every distinct role holder in the process context a notice
 * about an approved schedule. Recipient logins come from EmailNotificationTools, and each is
 * resolved to an email address. Each address gets one message built from a template whose path
 * comes from Shark's HTMLTemplatePath property, with the whole context converted to strings as its
 * variables. Errors for one recipient are logged and skipped; any other error aborts the step and
 * is only logged.
 */
package com.valdador.pwfl.client.processes.testy_technologiczne;

import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.SendReport;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.cuf.mail.TemplateMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/*
 * Zadanie automatyczne ktore bedzie wysylalo mailem do osob z procesu
 * informacje o zatwierdzonym harmonogramie
 */

public class SendMailAboutApprovedSchedule {
	// Sciezka do szablonu wiadomosci, pobierana z konfiguracji shark
	public static String sHTMLTemplate = Shark.getInstance().getProperties().getProperty("HTMLTemplatePath");
	/**
	 * Fixed subject line shared by every message this step sends.
	 */
	public static String sEmailSubject = "Powiadomienie mailowe o zatwierdzonym harmonogramie";

	public static Logger log = Logger.getLogger(SendMailAboutApprovedSchedule.class);

	/**
	 * Nothing is thrown from the body: the outer catch logs every exception, including failures to
	 * read or save the context.
	 */
	public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction)
			throws Exception {
		/* Ustalanie ID procesu i pobieranie kontekstu procesu z Shark */
		String sProcessId = (String) processId.the_value;
		try {
			log.debug(
					"************************************************** Rozpoczynam dzialanie zadania automatycznego SendMailAboutApprovedSchedule ************************************************** ");
			ProcessService processService = ServiceFactory.getProcessService();
			Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
			// An unset template path is logged and not treated as an error.
			if (StringUtils.isEmpty(sHTMLTemplate)) {
				log.debug("Brak zdefiniowanego pola sHTMLTemplate w pliku konfiguracyjnym shark");
			}

			log.trace(
					"************** **************  Rozpoczynam dzialanie zadania automatycznego rozsyłającego powiadomienia meilowe do osób informowanych************* ************** ");
			// Logins are deduplicated there, so a person holding several roles gets one message.
			ArrayList<String> PersonsToNotice = EmailNotificationTools.getPersonsFromProcess(processContextMap);

			// Wysylka maili
			MailSender sender = CufComponentFactory.getMailSender();
			MailConfiguration cfg = SystemMailConfiguration.getInstance();
			// Recipients without a stored email address are skipped without any log entry.
			for (String userLogin : PersonsToNotice) {
				try {
				// If this lookup or the send throws, it is logged and the loop goes on to the next
				// person.
				String sEmail = ServiceFactory.getUserService().getUser(userLogin).getEmail();

				/*
				 * Ustalenie czy uzytkownik posiada jakis wpisany adres
				 * e-mail
				 */
				if (StringUtils.isNotEmpty(sEmail)) {

					HashMap<String, String> emailContentMap = new HashMap<String, String>();
					// convertHashMap turns null context values into empty strings, so the template
					// sees every key.
					emailContentMap.putAll(EmailNotificationTools.convertHashMap(processContextMap));
					log.debug(
							"************** Rozpoczynam dzialanie funkcji przesyłającej powiadomienia e-mail***************");

					TemplateMailContent content = new TemplateMailContent();
					content.setSubject(sEmailSubject);
					content.setTemplatePath(sHTMLTemplate);
					content.setVariables(emailContentMap);

					// Each message goes to one address, so a failure is reported per person.
					SendReport status = sender.send(cfg, content, Arrays.asList(new String[] { sEmail }));

					// Success means the report lists no failed addresses; a failure is logged as a
					// warning and the loop continues.
					if (status.getFailedEmails().size() == 0) {
						log.debug("************ Email zostanie wysłany na adres : " + sEmail);
					} else {
						log.warn("Wystapił problem podczas wysyłania potwierdzenia/odrzucenia zaliczki.");
					}
				}
				} catch (Exception e) {
					log.error("Blad podczas wysylki powiadomienia do uzytkownika: " + userLogin, e);
				}
			}

			// Przypisuje gotowa mape do kontekstu procesu
			processService.setProcessContext(sProcessId, processContextMap);

			log.debug(
					"************************************************** Zakonczylem dzialanie zadania automatycznego SendMailAboutApprovedSchedule ************************************************** ");
		} catch (Exception e) {
			// Wyłapuje jakis exception w calym procesie i loguje go
			log.error(e.getMessage(), e);
		}
	}
}
