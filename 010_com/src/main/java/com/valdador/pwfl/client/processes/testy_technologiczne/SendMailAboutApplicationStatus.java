/*
 * Automated workflow step that emails a status notice to each distinct user named under the
 * process context's role keys. It reads the context, gets the recipient logins from
 * EmailNotificationTools, and resolves each login's email address. It then sends one templated
 * message per address, using the context converted to strings as template variables. The template
 * path and subject are static fields. A failure for one recipient skips only that person, while
 * any other failure ends the step with a log entry.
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

/**
 * The template path below is read from Shark's properties once, when the class is initialised.
 */
public class SendMailAboutApplicationStatus
{
	// Sciezka do szablonu wiadomosci, pobierana z konfiguracji shark
	public static String sHTMLTemplate = Shark.getInstance().getProperties().getProperty("ApplicationStatusTemplate");
	public static String sEmailSubject = "Powiadomienie mailowe o statusie wniosku";

	public static Logger log = Logger.getLogger(SendMailAboutApplicationStatus.class);

	public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction)
			throws Exception
	{
		/* Ustalanie ID procesu i pobieranie kontekstu procesu z Shark */
		String sProcessId = (String) processId.the_value;

		try {
			ProcessService processService = ServiceFactory.getProcessService();
			Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

			log.debug("************************************************** Rozpoczynam dzialanie zadania automatycznego SendMailAboutApplicationStatus ************************************************** ");

			// A missing template is only logged; sending still goes ahead with a null or empty
			// path.
			if (StringUtils.isEmpty(sHTMLTemplate)) {
				log.debug("Brak zdefiniowanego pola sHTMLTemplate w pliku konfiguracyjnym shark");
			}

			log.trace("************** **************  Rozpoczynam dzialanie zadania automatycznego rozsyłającego powiadomienia meilowe do osób informowanych************* ************** ");
			ArrayList<String> PersonsToNotice = EmailNotificationTools.getPersonsFromProcess(processContextMap);

			// This pass only logs the recipients; sending happens in the loop below.
			for (String sCurrentPerson : PersonsToNotice) {
				log.debug("Nastepujaca osoba otrzyma e-mail z informacja o statusie wniosku : " + sCurrentPerson);
			}

			// Wysylka maili
			MailSender sender = CufComponentFactory.getMailSender();
			// One sender and one system mail configuration are shared by all sends in this run.
			MailConfiguration cfg = SystemMailConfiguration.getInstance();
			// If a user lookup or send throws, it is logged and the loop goes on to the next person.
			for (String userLogin : PersonsToNotice) {
				try {
				String sEmail = ServiceFactory.getUserService().getUser(userLogin).getEmail();

				/*
				 * Ustalenie czy uzytkownik posiada jakis wpisany adres
				 * e-mail
				 */
				if (StringUtils.isNotEmpty(sEmail)) {
					// The variable map is rebuilt for every recipient, but all recipients get the
					// same values.
					HashMap<String, String> emailContentMap = new HashMap<String, String>();
					emailContentMap.putAll(EmailNotificationTools.convertHashMap(processContextMap));
					log.debug("************** Rozpoczynam dzialanie funkcji przesyłającej powiadomienia e-mail***************");
					TemplateMailContent content = new TemplateMailContent();
					content.setSubject(sEmailSubject);
					content.setTemplatePath(sHTMLTemplate); 
					content.setVariables(emailContentMap); 

					// Each send targets a single address, so one bad address does not affect the
					// others.
					SendReport status = sender.send(cfg, content, Arrays.asList(new String[] { sEmail }));

					// An empty failed-email list is taken as success.
					if (status.getFailedEmails().size() == 0) {
						log.debug("************ Email zostanie wysłany na adres : " + sEmail);
					}
					else {
						log.warn("Wystapił problem podczas wysyłania potwierdzenia/odrzucenia zaliczki.");
					}
				}
				}
				catch (Exception e) {
					log.error("Blad podczas wysylki powiadomienia do uzytkownika: " + userLogin, e);
				}
			}

			// Przypisuje gotowa mape do kontekstu procesu
			processService.setProcessContext(sProcessId, processContextMap);

			log.debug("************************************************** Zakonczylem dzialanie zadania automatycznego SendMailAboutApplicationStatus ************************************************** ");
		}
		catch (Exception e) {
			// Wyłapuje jakis exception w calym procesie i loguje go
			log.error(e.getMessage(), e);
		}
	}
}
