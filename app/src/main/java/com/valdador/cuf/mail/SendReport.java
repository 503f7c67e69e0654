package com.valdador.cuf.mail;

import java.util.ArrayList;
import java.util.List;

/**
 * What a MailSender did: the addresses it sent to and those it could not.
 */
public class SendReport {

	private final List<String> sentEmails = new ArrayList<String>();
	private final List<String> failedEmails = new ArrayList<String>();

	public List<String> getSentEmails() {
		return sentEmails;
	}

	public List<String> getFailedEmails() {
		return failedEmails;
	}
}
