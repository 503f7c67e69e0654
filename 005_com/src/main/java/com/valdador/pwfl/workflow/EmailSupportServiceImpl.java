/*
 * Checks the mail settings, picks a localized HTML template and sends a message built from it.
 * Both validateEmailConfiguration and sendEmail branch on the EMAIL_CONFIG experimental feature:
 * when it is on, they use the default EmailConfiguration from the injected service, and when it is
 * off, they read individual values from SystemProperties. Each branch runs the matching
 * assertEmailConfigurationCorrect overload before any client is built. Templates are loaded as
 * classpath resources next to this class, and getUserLocale supplies the locale that
 * getEmailTemplate expects.
 */
package com.valdador.pwfl.workflow;

import com.talrarex.email.MailClient;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.email.configuration.DefaultConfigurationNotFoundException;
import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.security.exception.EmailConfigurationException;
import com.valdador.pwfl.administration.user.security.service.EmailSupportService;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailSupportServiceImpl implements EmailSupportService {

	/**
	 * Appended after a dot to every template name, so "welcome" becomes "welcome.html" or
	 * "welcome_de.html".
	 */
	private static String EMAIL_TEMPLATE_EXTENSION = "html";

	@Autowired
	private EmailConfigurationService emailConfigurationService;
	@Autowired
	private Experimental experimental;

	@Override
	public boolean hasEmailAddress(User user) {
		// The first check guards trim() against a null address; the second rejects whitespace-only
		// values, so "  " gives false.
		return StringUtils.isNotEmpty(user.getEmail()) && StringUtils.isNotEmpty(user.getEmail().trim());
	}

	@Override
	public InputStream getEmailTemplate(String resourceName, Locale locale) {
		// Only the language part is used, so a de_AT locale looks up "name_de.html" and the
		// country is ignored.
		String lang = locale.getLanguage();
		Optional<InputStream> localizedTemplate = getResource(resourceName + "_" + lang + "." + EMAIL_TEMPLATE_EXTENSION);
		if (localizedTemplate.isPresent()) {
			return localizedTemplate.get();
		} else {
			Optional<InputStream> defaultTemplate = getResource(resourceName + "." + EMAIL_TEMPLATE_EXTENSION);
			// If neither the localized nor the plain resource exists, Optional.get throws
			// NoSuchElementException.
			return defaultTemplate.get();
		}
	}

	@Override
	public void validateEmailConfiguration() throws EmailConfigurationException {
		// The branch chosen here must match the one in sendEmail, so a configuration that passes
		// this check is the one sending will use.
		if (experimental.hasFeature(ExperimentalFeature.EMAIL_CONFIG)){
			try {
				EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
				assertEmailConfigurationCorrect(emailConfiguration);
			} catch (DefaultConfigurationNotFoundException e) {
				// A missing default configuration becomes an EmailConfigurationException here, so
				// callers see one error type.
				throw new EmailConfigurationException("Brak konfiguracji domyślnej");
			}
		}else{
			String smtpMailServer = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPMAILSERVER);
			// Port and auth flag are turned into text so the string-based overload can test them
			// with isBlank and parseBoolean.
			String smtpPort = SystemProperties.getLong(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPPORTNO).toString();
			String smtpUser = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPUSER);
			String password = SystemProperties.getPassword(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USERPASSWORD);
			String confEmail = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_EMAIL);
			String smtpAuth = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPAUTH).toString();
			assertEmailConfigurationCorrect(smtpUser, smtpMailServer, smtpPort, confEmail, smtpAuth, password);
		}
	}

	private Optional<InputStream> getResource(String path) {
		// getResourceAsStream returns null when nothing is found, and a relative path is resolved
		// against this class's package.
		return Optional.ofNullable(getClass().getResourceAsStream(path));
	}

	@Override
	public Locale getUserLocale(User user) {
		UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
		String lang = userSettingsService.getSetting(user.getUserName(), UserSettingsService.UserSetting.LANGUAGE);
		// A null or empty language setting falls back to English.
		return new Locale(StringUtils.defaultIfEmpty(lang, "en"));
	}

	@Override
	@SneakyThrows
	public void sendEmail(String emailAddress, String subject, InputStream emailTemplateStream, Map<String, String> params) {
		String content;
		// @SneakyThrows lets the IOException from reading the stream escape without a throws
		// clause.
		content = IOUtils.toString(emailTemplateStream);
		for (Map.Entry<String, String> param: params.entrySet()) {
			// replaceAll treats each key as a regex; each value is quoted, so '$' and '\' in a
			// value are taken literally. Each pass runs on the previous result, so a value
			// containing another key may be replaced again.
			content = content.replaceAll(param.getKey(), Matcher.quoteReplacement(param.getValue()));
		}

		MailClient mailClient;
		if (experimental.hasFeature(ExperimentalFeature.EMAIL_CONFIG)){
			// Unlike validateEmailConfiguration, a missing default configuration is not translated
			// here and propagates as thrown.
			EmailConfiguration emailConfiguration = emailConfigurationService.getDefaultConfiguration();
			assertEmailConfigurationCorrect(emailConfiguration);
			mailClient = new MailClient(emailConfiguration);
		} else {
			String mailServer = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_MAILSERVER);
			String smtpMailServer = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPMAILSERVER);
			String smtpPort = SystemProperties.getLong(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPPORTNO).toString();
			String smtpUser = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPUSER);
			String user = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USER);
			String password = SystemProperties.getPassword(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USERPASSWORD);
			String confEmail = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_EMAIL);
			String smtpAuth = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPAUTH).toString();
			String useSSL = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USESSL).toString();
			String userStartTls = SystemProperties.getBoolean(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USESTARTTLS).toString();
			String sourceAddress = SystemProperties.getString(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SOURCEADDRESS);

			// mailServer, user, useSSL, userStartTls and sourceAddress are read but not checked by
			// this assertion.
			assertEmailConfigurationCorrect(smtpUser, smtpMailServer, smtpPort, confEmail, smtpAuth, password);

			mailClient = new MailClient(user, smtpUser, password, mailServer, smtpMailServer, smtpPort, smtpAuth, false, confEmail, useSSL, userStartTls);
			mailClient.setSourceAddress(sourceAddress);
		}
		// Applied on both branches, after either client has been built.
		mailClient.setTryCount(1);
		mailClient.sendMessage(emailAddress, subject, content, true);
	}

	private void assertEmailConfigurationCorrect(String smtpUser, String smtpMailServer, String smtpPort, String confEmail,
			String smtpAuth, String password) throws EmailConfigurationException {
		// Only these four values are required; if any of them is blank, the check fails before the
		// auth flag is looked at.
		if (StringUtils.isBlank(smtpUser) || StringUtils.isBlank(smtpMailServer) || StringUtils.isBlank(smtpPort) || StringUtils.isBlank(confEmail)) {
			throw new EmailConfigurationException("Email configuration is incorrect");
		}
		// Example: smtpAuth "true" with password "" fails here, while smtpAuth "false" with a
		// blank password passes.
		if (Boolean.parseBoolean(smtpAuth) && StringUtils.isBlank(password)) {
			throw new EmailConfigurationException("Email configuration is incorrect. SMTP authentication is required");
		}
	}

	/**
	 * This overload has no throws clause, yet it throws EmailConfigurationException, so that
	 * exception type must be unchecked.
	 */
	private void assertEmailConfigurationCorrect(EmailConfiguration emailConfiguration) {
		if (StringUtils.isBlank(emailConfiguration.getSmtpMailServer()) || StringUtils.isBlank(emailConfiguration.getEmail())) {
			throw new EmailConfigurationException("Email configuration is incorrect");
		}
		// With PASSWORD, both the decrypted password and the SMTP user are required; with any
		// other method, the user may be blank.
		if (emailConfiguration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.PASSWORD &&
			(StringUtils.isBlank(emailConfiguration.getDecryptedUserPassword()) || StringUtils.isBlank(emailConfiguration.getSmtpUser()))) {
			throw new EmailConfigurationException("Email configuration is incorrect. SMTP authentication is required");
		}
		// With OAUTH, only the presence of a connection is checked; for any method other than
		// PASSWORD or OAUTH, only the server and the address are required.
		if(emailConfiguration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.OAUTH && emailConfiguration.getOauth2Connection() == null) {
			throw new EmailConfigurationException("Email configuration is incorrect. SMTP authentication is required");
		}
	}
}
