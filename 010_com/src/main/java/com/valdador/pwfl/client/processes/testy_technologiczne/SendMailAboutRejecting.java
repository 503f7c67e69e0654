/*
 * Automated workflow step that sends a rejection notice by email to each distinct user whose login
 * is stored under the process context's role keys. It resolves each login to an email address and
 * sends one templated message. The template path comes from Shark's RejectingEmailTemplate
 * property, and the stringified context supplies the variables. A failure for one person is logged
 * and the next person is tried; any failure outside that loop is logged and ends the step.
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

public class SendMailAboutRejecting
{
	// Sciezka do szablonu wiadomosci, pobierana z konfiguracji shark
	public static String sHTMLTemplate = Shark.getInstance().getProperties().getProperty("RejectingEmailTemplate");
	/**
	 * Subject used for every rejection notice.
	 */
	public static String sEmailSubject = "Powiadomienie mailowe o odrzuceniu wniosku";

	
	public static Logger log = Logger.getLogger(SendMailAboutRejecting.class);

	public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction)
			throws Exception
	{
		/* Ustalanie ID procesu i pobieranie kontekstu procesu z Shark */
		String sProcessId = (String) processId.the_value;

		try {
			ProcessService processService = ServiceFactory.getProcessService();
			Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

			// Only logged; the step continues even without a template path.
			if (StringUtils.isEmpty(sHTMLTemplate)) {
				log.debug("Brak zdefiniowanego pola sHTMLTemplate w pliku konfiguracyjnym shark");
			}

			log.trace("************** **************  Rozpoczynam dzialanie zadania automatycznego rozsyłającego powiadomienia meilowe do osób informowanych************* ************** ");
			// Duplicates are already removed, so nobody is mailed twice for holding two roles.
			ArrayList<String> PersonsToNotice = EmailNotificationTools.getPersonsFromProcess(processContextMap);

			// Wysylka maili
			MailSender sender = CufComponentFactory.getMailSender();
			// The sender and configuration are obtained once and reused for all recipients.
			MailConfiguration cfg = SystemMailConfiguration.getInstance();		
			for (String userLogin : PersonsToNotice) {
				try {
				// If a lookup or send throws, it is logged and the loop goes on to the next person.
				String sEmail = ServiceFactory.getUserService().getUser(userLogin).getEmail();

				/*
				 * Ustalenie czy uzytkownik posiada jakis wpisany adres
				 * e-mail
				 */
				if (StringUtils.isNotEmpty(sEmail)) {

					// A fresh variable map is built for each recipient, filled from the same
					// context each time.
					HashMap<String, String> emailContentMap = new HashMap<String, String>();
					emailContentMap.putAll(EmailNotificationTools.convertHashMap(processContextMap));

					TemplateMailContent content = new TemplateMailContent();
				    content.setSubject(sEmailSubject);
				    content.setTemplatePath(sHTMLTemplate);
				    content.setVariables(emailContentMap);

					// One address per send keeps a bad address from blocking the others.
					SendReport status = sender.send(cfg, content, Arrays.asList(new String[] { sEmail }));

					// A report with no failed addresses counts as a successful send.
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

		}
		catch (Exception e) {
			// Wyłapuje jakis exception w calym procesie i loguje go
			log.error(e.getMessage(), e);
		}
	}
}
