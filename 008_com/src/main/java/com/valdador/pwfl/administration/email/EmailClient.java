/*
 * Contract, deprecated for removal, for sending mail through a javax.mail Session. Mail is sent
 * either from plain arguments with attachment paths or from a prepared MimeMessage.
 */
package com.valdador.pwfl.administration.email;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

@Deprecated(since = "4.2", forRemoval = true)
public interface EmailClient {
	void sendMessage(String from, String subject, String content, String[] to, String[] attachmentPaths);

	void sendMessage(String from, String subject, String content, String[] to, String[] attachmentPaths, boolean html);
	
	void sendMessage(String[] to, String[] cc, String[] bcc, String from, String Subject, String[] attachmentPaths,
                     String[] attachmentNames, boolean html);

	void sendMessage(MimeMessage mimeMessage);
	
	/**
	 * Returns a message without sending it, which can then be handed to sendMessage(MimeMessage).
	 */
	MimeMessage createMimeMessage(String[] to, String[] cc, String[] bcc, String from, String Subject,
			String[] attachmentPaths, String[] attachmentNames, boolean html);

	boolean hasSession();

	void setSourceAddress(String sourceAddress);

	Session getSession();

	String getUser();
}
