/*
 * Builds one mail client from the configuration and sends the same content to each recipient in
 * turn. Each address goes into the returned report as sent or failed, and a failure for one
 * recipient is logged without stopping the others.
 */
package com.valdador.cuf.mail;

import com.talrarex.email.MailClient;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Sends a mail to each recipient separately through the SMTP server of a mail configuration;
 * the report tells which recipients got it.
 */
@Component("cufMailSender")
public class MailSender {

	private static final Logger log = Logger.getLogger(MailSender.class);

	public SendReport send(MailConfiguration cfg, MailContent content, List<String> recipients) {
		SendReport report = new SendReport();
		// The user is passed for both account arguments and the host for both server arguments,
		// while the boolean settings go in as the strings "true" or "false".
		MailClient client = new MailClient(cfg.getUser(), cfg.getUser(), cfg.getPassword(), cfg.getHost(),
				cfg.getHost(), cfg.getSmtpPort(), String.valueOf(cfg.isSmtpAuthEnabled()), false, cfg.getSourceMail(),
				String.valueOf(cfg.isSslEnabled()), String.valueOf(cfg.isTlsEnabled()));
		for (String recipient : recipients) {
			try {
				// The body is fetched anew for each recipient, and an exception from it, like one
				// from sending, lands in the catch and marks only that address as failed.
				client.sendMessage(recipient, content.getSubject(), content.getBody(), true);
				report.getSentEmails().add(recipient);
			} catch (Exception e) {
				log.error("Mail to " + recipient + " not sent: " + e.getMessage(), e);
				report.getFailedEmails().add(recipient);
			}
		}
		return report;
	}
}
