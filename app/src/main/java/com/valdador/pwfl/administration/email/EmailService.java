package com.valdador.pwfl.administration.email;

import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;

import javax.mail.MessagingException;
import javax.mail.Session;

/**
 * Sends the program's e-mail through an {@link EmailConfiguration}, directly or through the
 * configuration's buffer while its timer runs.
 */
public interface EmailService {

	/**
	 * Sends with the default configuration.
	 */
	void send(EmailMessage emailMessage) throws MessagingException;

	void send(EmailMessage emailMessage, EmailConfiguration emailConfiguration) throws MessagingException;

	/**
	 * A session of the default configuration.
	 */
	Session getSession();

	void startTimer(EmailConfiguration emailConfiguration);

	void stopTimer(EmailConfiguration emailConfiguration);
}
