/*
 * Keeps e-mail configurations and their default flag. getDefaultConfiguration loads the default
 * with its OAuth2 connection join-fetched and throws when none is set; setAsDefault rewrites the
 * flag on every configuration; validateEmailConfiguration checks the fields each authentication
 * method needs.
 */
package com.valdador.pwfl.administration.email;

import com.valdador.pwfl.administration.email.configuration.DefaultConfigurationNotFoundException;
import com.valdador.pwfl.administration.email.configuration.EmailAuthenticationMethod;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationDao;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.util.EditableServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The e-mail configurations; exactly one of them is the default one the program sends with.
 */
@Service
public class EmailConfigurationServiceImpl extends EditableServiceImpl<EmailConfiguration, Long, EmailConfigurationDao>
		implements EmailConfigurationService {

	@Autowired
	public void setDao(EmailConfigurationDao dao) {
		this.dao = dao;
	}

	/**
	 * The default configuration with its OAuth2 connection.
	 */
	@Override
	@Transactional(readOnly = true)
	public EmailConfiguration getDefaultConfiguration() throws DefaultConfigurationNotFoundException {
		DetachedCriteria criteria = DetachedCriteria.forClass(EmailConfiguration.class)
				.add(Restrictions.eq("defaultConfiguration", true))
				.setFetchMode(EmailConfiguration.JOIN_CONNECTION, FetchMode.JOIN);
		// A missing default configuration ends in DefaultConfigurationNotFoundException rather
		// than null.
		EmailConfiguration configuration = dao.findOne(criteria);
		if (configuration == null) {
			throw new DefaultConfigurationNotFoundException();
		}
		return configuration;
	}

	@Override
	@Transactional
	public void setAsDefault(Long id) {
		// Every configuration is updated, changed or not, so only the matching id stays default,
		// e.g. with ids 1, 2, 3 and id 2 only 2 is left as default; an id matching none, or null,
		// leaves no default.
		for (EmailConfiguration configuration : dao.getAll()) {
			configuration.setDefaultConfiguration(configuration.getId().equals(id));
			dao.update(configuration);
		}
	}

	/**
	 * The SMTP server and the sender address are required; a PASSWORD configuration needs the
	 * SMTP user and password, an OAUTH one its connection.
	 */
	@Override
	public void validateEmailConfiguration(EmailConfiguration configuration) {
		// This check applies to every method, including a null one.
		if (StringUtils.isBlank(configuration.getSmtpMailServer()) || StringUtils.isBlank(configuration.getEmail())) {
			throw new EmailConfigurationException("Email configuration is incorrect");
		}
		// PASSWORD needs the SMTP user and the decrypted password to be non-blank.
		if (configuration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.PASSWORD
				&& (StringUtils.isBlank(configuration.getSmtpUser()) || StringUtils.isBlank(configuration.getDecryptedUserPassword()))) {
			throw new EmailConfigurationException("Email configuration is incorrect. SMTP authentication is required");
		}
		// OAUTH needs a linked connection and throws the same message as PASSWORD; any other
		// method, or none, passes after the first check.
		if (configuration.getEmailAuthenticationMethod() == EmailAuthenticationMethod.OAUTH && configuration.getOauth2Connection() == null) {
			throw new EmailConfigurationException("Email configuration is incorrect. SMTP authentication is required");
		}
	}
}
