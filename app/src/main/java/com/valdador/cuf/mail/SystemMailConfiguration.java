/*
 * Converts the administration's default e-mail configuration, fetched from the Spring context on
 * every call, into a new MailConfiguration that MailSender can use.
 */
package com.valdador.cuf.mail;

import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.util.SpringContext;

/**
 * The mail configuration of the system: the default e-mail configuration of the administration.
 */
public final class SystemMailConfiguration {

	private SystemMailConfiguration() {
	}

	public static MailConfiguration getInstance() {
		EmailConfiguration configuration = SpringContext.getBean(EmailConfigurationService.class).getDefaultConfiguration();
		MailConfiguration cfg = new MailConfiguration();
		cfg.setHost(configuration.getSmtpMailServer());
		cfg.setSmtpPort(String.valueOf(configuration.getSmtpPortNumber()));
		// Authentication is on only for the PASSWORD method, and only then is the decrypted
		// password copied; otherwise the password stays null.
		cfg.setSmtpAuthEnabled(configuration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.PASSWORD);
		cfg.setSourceMail(configuration.getEmail());
		// The SMTP user wins when set, and when it is null the mail user is used instead.
		cfg.setUser(configuration.getSmtpUser() == null ? configuration.getMailUser() : configuration.getSmtpUser());
		cfg.setPassword(configuration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.PASSWORD
				? configuration.getDecryptedUserPassword() : null);
		// Boolean.TRUE.equals turns a null flag into false instead of failing on unboxing.
		cfg.setSslEnabled(Boolean.TRUE.equals(configuration.getUseSSL()));
		cfg.setTlsEnabled(Boolean.TRUE.equals(configuration.getUseStartTLS()));
		return cfg;
	}
}
