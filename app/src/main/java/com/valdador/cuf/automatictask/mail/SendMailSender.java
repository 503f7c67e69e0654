/*
 * One shared instance reads the current system mail configuration on each send, builds a
 * MailClient from it and hands over the recipient, subject, HTML content and the attachments' file
 * paths and names.
 */
package com.valdador.cuf.automatictask.mail;

import com.talrarex.email.MailClient;
import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.pwfl.archive.WfDocument;

import java.util.List;

import javax.mail.MessagingException;

/**
 * Sends the automatic tasks' HTML mails, with documents of the archive attached, through the
 * system's default e-mail configuration.
 */
public final class SendMailSender {

	private static final SendMailSender INSTANCE = new SendMailSender();

	private SendMailSender() {
	}

	public static SendMailSender getInstance() {
		return INSTANCE;
	}

	public void send(String to, String subject, String content, List<WfDocument> attachments) throws MessagingException {
		MailConfiguration cfg = SystemMailConfiguration.getInstance();
		// The user and the host are each passed twice, and the boolean settings as the strings
		// "true" or "false".
		MailClient client = new MailClient(cfg.getUser(), cfg.getUser(), cfg.getPassword(), cfg.getHost(), cfg.getHost(),
				cfg.getSmtpPort(), String.valueOf(cfg.isSmtpAuthEnabled()), false, cfg.getSourceMail(),
				String.valueOf(cfg.isSslEnabled()), String.valueOf(cfg.isTlsEnabled()));
		// paths and names are parallel arrays in which index i holds the stored path and the file
		// name of attachment i; an empty list gives empty arrays.
		String[] paths = new String[attachments.size()];
		String[] names = new String[attachments.size()];
		for (int i = 0; i < attachments.size(); i++) {
			paths[i] = attachments.get(i).getFile().getFullPath();
			names[i] = attachments.get(i).getFile().getFileName();
		}
		client.sendMessage(to, subject, content, paths, names, true);
	}
}
