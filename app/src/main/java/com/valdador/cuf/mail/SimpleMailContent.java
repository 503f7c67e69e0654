package com.valdador.cuf.mail;

import lombok.Getter;
import lombok.Setter;

/**
 * A mail whose body is the given text.
 */
@Getter
@Setter
public class SimpleMailContent extends MailContent {

	private String content;

	@Override
	public String getBody() {
		return content;
	}
}
