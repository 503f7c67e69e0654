package com.valdador.cuf.mail;

import lombok.Getter;
import lombok.Setter;

/**
 * The SMTP server a MailSender sends through and the sender's address.
 */
@Getter
@Setter
public class MailConfiguration {

	private String host;
	private String smtpPort = "25";
	private boolean smtpAuthEnabled;
	private String sourceMail;
	private String user;
	private String password;
	private boolean sslEnabled;
	private boolean tlsEnabled;
}
