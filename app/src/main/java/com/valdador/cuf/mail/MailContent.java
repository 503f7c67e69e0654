package com.valdador.cuf.mail;

import lombok.Getter;
import lombok.Setter;

/**
 * The subject and body of a mail a MailSender sends.
 */
@Getter
@Setter
public abstract class MailContent {

	private String subject;

	/**
	 * The body of the mail, as HTML.
	 */
	public abstract String getBody() throws java.io.IOException;
}
