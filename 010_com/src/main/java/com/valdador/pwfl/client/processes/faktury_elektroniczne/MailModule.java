/*
 * Fetches mail for each service mailbox listed in an ini file, whose path comes from the
 * ConfigIniPath engine property. Semicolon-separated addresses, passwords and names are read from
 * the SerwerParams section. The entries at the same position are passed, together with the whole
 * parsed config, to Mail.fetchMail. Missing settings raise NullPointerException, which is caught
 * and logged.
 */
package com.valdador.pwfl.client.processes.faktury_elektroniczne;

import com.talrarex.PlusMail.Mail;
import com.talrarex.PlusMail.MailConfigIniParser;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class MailModule {

	Logger log = Logger.getLogger(MailModule.class);

	public void checkEmails() {
		log.debug("*****checkSerwisEmails*****");
		Mail email = new Mail();
		MailConfigIniParser configParser = new MailConfigIniParser();
		try {
			String configIniPath = Shark.getInstance().getProperties().getProperty("ConfigIniPath");
			HashMap<String, HashMap<String, String>> map = configParser.loadConfig(configIniPath);
			if (map == null)
				throw new NullPointerException("Brak pliku konfiguracyjnego");
			String SerwisEmails = map.get("SerwerParams").get("Emails");
			String SerwisEmailsPasswords = map.get("SerwerParams").get("EmailsPasswords");
			String SerwisEmailsNames = map.get("SerwerParams").get("EmailsNames");
			if (SerwisEmails == null || SerwisEmails.length() == 0)
				throw new NullPointerException(
						"Brak określonej SwerwisEmails w pliku konfiguracyjnym ");
			if (SerwisEmailsPasswords == null || SerwisEmailsPasswords.length() == 0)
				throw new NullPointerException(
						"Brak określonej SerwisEmailsPasswords w pliku konfiguracyjnym ");
			if (SerwisEmailsNames == null || SerwisEmailsNames.length() == 0)
				throw new NullPointerException(
						"Brak określonej SerwisEmailsNames w pliku konfiguracyjnym ");

			String[] SerwisEmailsTab = SerwisEmails.split(";");
			String[] SerwisEmailsPasswordsTab = SerwisEmailsPasswords.split(";");
			String[] SerwisEmailsNamesTab = SerwisEmailsNames.split(";");

			// The password and name lists need at least as many entries as the address list,
			// otherwise an ArrayIndexOutOfBoundsException is thrown and the catch below does not
			// handle it.
			for (int i = 0; i < SerwisEmailsTab.length; i++) {
				email.fetchMail(SerwisEmailsTab[i], SerwisEmailsPasswordsTab[i],
						SerwisEmailsNamesTab[i], map);
			}

		} catch (NullPointerException nullEx) {
			log.error(nullEx.getMessage(), nullEx);
		}
	}

}
