/*
 * Sends a contract-cancellation notice by email to one user, picked from the process context
 * according to the step recorded before verification. The context is only read, never written
 * back. The message is built from a template filled with the contract number and the responsible
 * person. SMTP settings come from Shark properties, and the user's address comes from the user
 * service. If no address is found or sending fails, a warning is logged and a comment naming the
 * user is added to the activity.
 */
package com.valdador.pwfl.client.processes.umowy;

import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.SendReport;
import com.valdador.cuf.mail.SimpleMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.client.util.extension.form.FormUtil;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class UCancelContractMail {
	private static Logger log = Logger.getLogger(UCancelContractMail.class);
	
	/**
	 * Both arguments carry their id as a String in the_value.
	 */
	public static void execute(AppParameter s_processid, AppParameter s_activityid) {
		String sProcessId = (String) s_processid.the_value;
		String sActivityId = (String) s_activityid.the_value;
			
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		
		String sStepBeforeVerify = (String) processContextMap.get("etap_przed_weryfikacja");
		
		String sReceiver;
		// The value of etap_przed_weryfikacja picks which context key holds the recipient's user
		// id. "Akceptacja przełożonego" uses przelozony_osoby_odpowiedzialnej, "Kontrola
		// dokumentu" uses kontrolujacy_umowe, and any other value falls through to
		// dyrektor_finansowy.
		if (sStepBeforeVerify.equals("Akceptacja przełożonego")) {
			sReceiver = (String) processContextMap.get("przelozony_osoby_odpowiedzialnej");
		}
		else if (sStepBeforeVerify.equals("Kontrola dokumentu")) {
			sReceiver = (String) processContextMap.get("kontrolujacy_umowe");
		}
		else {
			sReceiver = (String) processContextMap.get("dyrektor_finansowy");
		}
		
		// With an empty recipient id nothing is sent and only a warning is logged; no comment is
		// added to the activity in this case.
		if (!sReceiver.isEmpty()) {
			final String sTemplate = "Uprzejmie informujemy, że umowa o numerze @Numer umowy@ została anulowana przez @Osoba odpowiedzialna@.";
			String sContractNr = (String) processContextMap.get("numer_umowy");
			String sResponsible = (String) processContextMap.get("osoba_odpowiedzialna");
			
			// String.replace substitutes every occurrence of each placeholder literal, so the
			// template may repeat a placeholder.
			String sMsg = sTemplate.replace("@Numer umowy@", sContractNr).replace("@Osoba odpowiedzialna@", sResponsible);
			
			MailSender sender = CufComponentFactory.getMailSender();
			
			Map<String,String> smtpCfg = getSmtpConfiguration();
			
			MailConfiguration cfg = new MailConfiguration();
			cfg.setHost(smtpCfg.get("SMTPMailServer"));
			cfg.setSmtpPort(smtpCfg.get("SMTPPortNo"));
			// Boolean.valueOf yields true only for "true" in any letter case, so a missing
			// property, read as null, disables the option.
			cfg.setSmtpAuthEnabled(Boolean.valueOf(smtpCfg.get("SMTPAuth")));
			cfg.setSourceMail(smtpCfg.get("Email"));
			cfg.setUser(smtpCfg.get("SMTPUser"));
			cfg.setPassword(smtpCfg.get("UserPassword"));
			cfg.setSslEnabled(Boolean.valueOf(smtpCfg.get("UseSSL")));
			cfg.setTlsEnabled(Boolean.valueOf(smtpCfg.get("UseSTARTTLS")));
			
			SimpleMailContent content = new SimpleMailContent();
			content.setSubject("PlusWorkflow - powiadomienie");
			content.setContent(sMsg);
			
			// The recipient id is a user id, not an address; it is resolved to an email address
			// here.
			String sReceiverEmail = getEmailForUserId(sReceiver);
			
			// success stays false both when the user has an empty address and when the report
			// lists a failed address; both cases end in the same form comment.
			boolean success = false;
			if(!sReceiverEmail.isEmpty()) {
				SendReport report = sender.send(cfg, content, Arrays.asList(sReceiverEmail));
				// Only one address is sent to, so an empty failed list means that address was
				// accepted by the sender.
				if (report.getFailedEmails().size() == 0) {
					success = true;
				} 
			}
			if (success) {
				log.debug("Poprawnie wyslano powiadomienie");
			} else {
				log.warn("Wystapil problem podczas wysylania email");
				String msg = "Wystąpił problem podczas wysyłania email'a do użytkownika: " + sReceiver;
				FormUtil.addComment(sProcessId, sActivityId, msg);
			}
		}
		else {
			log.warn("Nie pobrano adrestata powiadomienia. Powiadomienie nie zostało wysłane.");
		}
	}

	/**
	 * Looks the user up by id through UserService and returns the email stored on that user.
	 */
	private static String getEmailForUserId(String userId){
		UserService userService = ServiceFactory.getUserService();
		return userService.getUser(userId).getEmail();
	}
	
	/**
	 * Reads eight keys from the Shark properties, each prefixed with "DefaultMailMessageHandler.",
	 * so SMTPPortNo is read from DefaultMailMessageHandler.SMTPPortNo. An absent property is
	 * stored as a null value under its key.
	 */
	private static Map<String, String> getSmtpConfiguration() {
		Map<String, String> smtpConf = new HashMap<>();
		String[] parameters = {"SMTPMailServer", "SMTPPortNo", "SMTPAuth", "UseSTARTTLS",
				"UseSSL", "Email", "SMTPUser",
				"UserPassword" };

		for (String param : parameters) {
			smtpConf.put(param,
					Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler." + param));
		}

		return smtpConf;
	}
}
