/*
 * Builds the default JavaMail Session and looks up the default sender address and display name
 * from one of two configuration sources. When the EMAIL_CONFIG experimental feature is on, values
 * come from the default EmailConfiguration given by EmailConfigurationService, and MailClient
 * builds the session. Otherwise each value is read from its own SystemProperties parameter. Every
 * method is static and fetches its Spring beans through SpringContext on each call, so the Spring
 * context must be up before any of them runs.
 */
package com.talrarex.email;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.email.configuration.DefaultConfigurationNotFoundException;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.logging.LoggerOutputStream;

import java.io.PrintStream;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class DefaultMailSession {
	private static final Logger logger = LoggerFactory.getLogger(DefaultMailSession.class);

	/**
	 * Returns a session by one of two paths. With the feature on, a MailClient is built from the
	 * default configuration and its session is returned if it has one. Any exception from the
	 * lookup or the construction is logged, and a session with empty properties is returned
	 * instead of null. With the feature off, the session is built below from system parameters,
	 * with a password authenticator and optional debug output.
	 */
	public static Session get() {
		Experimental experimental = (Experimental) SpringContext.getBean(Experimental.class);
		if (experimental.hasFeature(ExperimentalFeature.EMAIL_CONFIG)) {
			EmailConfigurationService emailConfigurationService = (EmailConfigurationService) SpringContext
					.getBean(EmailConfigurationService.class);
			try {
				MailClient mailClient = new MailClient(emailConfigurationService.getDefaultConfiguration());
				// MailClient leaves its session null when no blank-free login user can be found,
				// so this check falls through to the empty session.
				if (mailClient.hasSession()) {
					return mailClient.getSession();
				}
			} catch (Exception e) {
				logger.error("Wystąpił błąd podczas tworzenia sesji", e);
			}
			// The caller still gets a non-null Session, but it carries no host, port or
			// authentication settings.
			Properties properties = new Properties();
			Session session = Session.getInstance(properties);
			return session;
		}

		String smtpHost = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPMAILSERVER);
		// The port is stored as a long parameter and turned into text to match the other property
		// values.
		String smtpPort = SystemProperties.getLong(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPPORTNO)
				.toString();
		String smtpUser = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPUSER);
		String password = SystemProperties.getPassword(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USERPASSWORD);
		String smtpAuth = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPAUTH)
				.toString();
		String useSsl = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USESSL).toString();
		String startTls = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USESTARTTLS)
				.toString();
		String debug = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_DEBUG).toString();

		Properties config = new Properties();
		config.put("mail.user", smtpUser);
		config.put("mail.password", password);
		config.put("mail.host", smtpHost);
		config.put("mail.store.protocol", "pop3");
		config.put("mail.transport.protocol", "smtp");
		config.put("mail.smtp.port", smtpPort);
		config.put("mail.pop.port", "110");
		// Both timeouts reuse MailClient.TIMEOUT. That value is read once when MailClient is
		// initialised, so later changes to the timeout parameter are not seen on this path.
		config.put("mail.smtp.connectiontimeout", MailClient.TIMEOUT);
		config.put("mail.smtp.timeout", MailClient.TIMEOUT);

		// SSL and STARTTLS settings apply only when SMTP auth is on, so with auth off those two
		// flags are ignored. Each flag comes from Boolean.toString, so this case-insensitive test
		// against "true" matches exactly the true values.
		if (smtpAuth.compareToIgnoreCase("true") == 0) {
			config.put("mail.smtp.auth", "true");
			// Implicit TLS on the SMTP port, with fallback to a plain socket switched off.
			if (useSsl.compareToIgnoreCase("true") == 0) {
				config.put("mail.smtp.socketFactory.port", smtpPort);
				config.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				config.put("mail.smtp.socketFactory.fallback", "false");
			}
			if (startTls.compareToIgnoreCase("true") == 0) {
				config.put("mail.smtp.starttls.enable", "true");
				config.put("mail.smtp.ssl.protocols", "TLSv1.2");
			}
		}

		// JavaMail asks this authenticator for credentials during SMTP auth. It hands over the
		// user and password read above, which the anonymous class captures as effectively final
		// locals.
		Authenticator authenticator = new javax.mail.Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(smtpUser, password);
			}
		};
		Session session = Session.getInstance(config, authenticator);

		// Debug output goes to this class's logger instead of standard output.
		if (Boolean.valueOf(debug)) {
			session.setDebug(true);
			session.setDebugOut(new PrintStream(new LoggerOutputStream(logger)));
		}
		return session;
	}

	/**
	 * Returns the configured email if it has text. Otherwise it builds user@server from the mail
	 * user and mail server: user a and server b give a@b. If either part is blank, the blank or
	 * null email value is returned as it is. Unlike get(), a missing default configuration
	 * propagates here as DefaultConfigurationNotFoundException.
	 */
	public static String from() throws DefaultConfigurationNotFoundException {
		Experimental experimental = (Experimental) SpringContext.getBean(Experimental.class);
		if (experimental.hasFeature(ExperimentalFeature.EMAIL_CONFIG)) {
			EmailConfigurationService emailConfigurationService = (EmailConfigurationService) SpringContext
					.getBean(EmailConfigurationService.class);
			EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
			String email = emailConfiguration.getEmail();
			if (!StringUtils.hasText(email)) {
				String fromUser = emailConfiguration.getMailUser();
				String fromMailServer = emailConfiguration.getMailServer();
				if (StringUtils.hasText(fromUser) && StringUtils.hasText(fromMailServer)) {
					email = fromUser + "@" + fromMailServer;
				}
			}

			return email;
		}

		String email = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_EMAIL);
		if (!StringUtils.hasText(email)) {
			String fromUser = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USER);
			String fromMailServer = SystemProperties
					.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_MAILSERVER);
			if (StringUtils.hasText(fromUser) && StringUtils.hasText(fromMailServer)) {
				email = fromUser + "@" + fromMailServer;
			}
		}
		return email;
	}
	
	/**
	 * Returns the source address, which MailClient uses as the personal name beside the sender
	 * address. It is read from the default configuration when the feature is on, otherwise from a
	 * system parameter.
	 */
	public static String fromPersonal() throws DefaultConfigurationNotFoundException {
		Experimental experimental = (Experimental) SpringContext.getBean(Experimental.class);
		if (experimental.hasFeature(ExperimentalFeature.EMAIL_CONFIG)) {
			EmailConfigurationService emailConfigurationService = (EmailConfigurationService) SpringContext
					.getBean(EmailConfigurationService.class);
			return  emailConfigurationService.getDefaultConfiguration().getSourceAddress();
		}
		return SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SOURCEADDRESS);
	}

}
