/*
 * Contract for mail sent to users from templates: whether a user has an address, a configuration
 * check that may throw EmailConfigurationException, and choosing a locale from a user or a
 * language.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.security.exception.EmailConfigurationException;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/**
 * E-mail to users from templates (password recovery and the like).
 */
public interface EmailSupportService {

	boolean hasEmailAddress(User user);

	void validateEmailConfiguration() throws EmailConfigurationException;

	Locale getUserLocale(User user);

	/**
	 * Callers here pass the template's placeholder words as keys of params, with their replacement
	 * text as values.
	 */
	void sendEmail(String emailAddress, String subject, InputStream emailTemplateStream, Map<String, String> params);

	Locale resolveLocale(String language);
}
