/*
 * Runs one IMAP folder-listing pass through EmailReader and logs any MessagingException at debug
 * level instead of passing it on.
 */
package com.valdador.pwfl.client.emailarchiver;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

public class EmailArchiver {

	public static Logger log = Logger.getLogger(EmailArchiver.class);

	public void test(){

		EmailReader emailReader = new EmailReader();
		try {
			emailReader.getAllEmailsFromAllFoldersTroughIMAP();
		} catch (MessagingException e) {
			log.debug(e.getCause(), e);
		}
	}
}
