/*
 * Opens an IMAPS connection with fixed host and account settings, lists the folders under the
 * default folder and logs how many there are. The store is closed on every exit path.
 */
package com.valdador.pwfl.client.emailarchiver;

import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class EmailReader {

	static Properties mailServerProperties;
	static Session getMailSession;
	static MimeMessage generateMailMessage;

	public static Logger log = Logger.getLogger(EmailReader.class);

	/**
	 * Connects to the IMAP server and lists its folders.
	 */
	@SuppressWarnings("resource")
	public List<Message> getAllEmailsFromAllFoldersTroughIMAP() throws MessagingException {
		List<Message> listOfAllMessages = new ArrayList<Message>();
		IMAPFolder folder = null;
		Store store = null;
		String subject = null;
		Flags.Flag flag = null;

		// Failures other than MessagingException are wrapped in one, so callers handle a single
		// checked type. NoSuchProviderException, a MessagingException subclass, is caught first
		// and rethrown unchanged.
		try {
			// These are the JVM-wide system properties, so setting the store protocol here changes
			// it for all other code in the same process.
			Properties props = System.getProperties();
			props.setProperty("mail.store.protocol", "imaps");

			// getDefaultInstance returns the shared default session; once that session exists,
			// properties passed on later calls are not applied.
			Session session = Session.getDefaultInstance(props, null);
			store = session.getStore("imaps");

			log.debug("Przystepuje do polaczenia z serwerem pocztowym na podstawie danych " + "10.59.22.25" + " "
					+ "mail-archiver-user");

			store.connect("10.59.22.25", "mail-archiver-user", "<PASSWORD>");

			log.debug("Nie wystapil blad !");

			// The "*" pattern lists folders at every depth of the hierarchy, not only the top
			// level.
			Folder[] f = store.getDefaultFolder().list("*");

			log.debug("Pobralem " + f.length + " folderow na podstawie zestawionego polaczenia");
		} catch (NoSuchProviderException e) {
			log.error(e.getCause(), e);
			throw e;
		} catch (MessagingException e) {
			log.error(e.getCause(), e);
			throw e;
		} catch (Exception e) {
			log.error(e.getCause(), e);
			throw new MessagingException(e.getMessage(), e);
		} finally {
			if (folder != null && folder.isOpen()) {
				folder.close(true);
			}
			if (store != null) {
				store.close();
			}
		}
		return listOfAllMessages;
	}
}
