/*
 * Formats the parameter map of an audit entry for a changed email configuration, where a value may
 * hold old and new parts separated by a semicolon. Text fields go through formatTextValueChange,
 * which renders them as "old > new". The four flags go through translateBooleanValue, which
 * localizes each side. The source keys and output order are the same as when adding a
 * configuration. The connection id row appears only when its key is present, and then it is
 * formatted as a change as well.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Shares its key set with the add formatter but renders every value through the change helpers
 * instead of copying it.
 */
public class UpdateEmailConfigurationFormatter extends Formatter{

	/**
	 * These must match the keys the audit producer writes; a misspelt key simply reads null here.
	 */
	private final String idKey = "EMAIL_CONFIGURATION_ID";
	private final String nameKey = "EMAIL_CONFIGURATION_NAME";
	private final String emailKey = "EMAIL_CONFIGURATION_EMAIL";
	private final String defaultConfigurationKey = "EMAIL_CONFIGURATION_DEFAULT_CONFIGURATION";
	private final String mailServerKey = "EMAIL_CONFIGURATION_MAIL_SERVER";
	private final String smtpMailServerKey = "EMAIL_CONFIGURATION_SMTP_MAIL_SERVER";
	private final String smtpPortNumberKey = "EMAIL_CONFIGURATION_SMTP_PORT_NUMBER";
	private final String sourceAddressKey = "EMAIL_CONFIGURATION_SOURCE_ADDRESS";
	private final String timeoutKey = "EMAIL_CONFIGURATION_TIMEOUT";
	private final String mailUserKey = "EMAIL_CONFIGURATION_MAIL_USER";
	private final String useSSLKey = "EMAIL_CONFIGURATION_USE_SSL";
	private final String useStartTLSKey = "EMAIL_CONFIGURATION_USE_STARTTLS";
	private final String smtpUserKey = "EMAIL_CONFIGURATION_SMTP_USER";
	private final String debugKey = "EMAIL_CONFIGURATION_DEBUG";
	private final String emailAuthenticationMethodKey = "EMAIL_CONFIGURATION_EMAIL_AUTHENTICATION_METHOD";
	
	private final String oauth2ConnectionIdKey = "OAUTH2_CONNECTION_ID";
	
	public UpdateEmailConfigurationFormatter () {
		super();
	}

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		
		// The locale is taken once from the thread's Spring context and used only for the flag
		// translations.
		Locale locale = LocaleContextHolder.getLocale();
		
		// A missing key gives null, which formatTextValueChange turns into "", so every text row
		// holds a string rather than null.
		String id = map.get(idKey);
		String name = map.get(nameKey);
		String email = map.get(emailKey);
		String defaultConfiguration = map.get(defaultConfigurationKey);
		String mailServer = map.get(mailServerKey);
		String smtpMailServer = map.get(smtpMailServerKey);
		String smtpPortNumber = map.get(smtpPortNumberKey);
		String sourceAddress = map.get(sourceAddressKey);
		String timeout = map.get(timeoutKey);
		String mailUser = map.get(mailUserKey);
		String useSSL = map.get(useSSLKey);
		String useStartTLS = map.get(useStartTLSKey);
		String smtpUser = map.get(smtpUserKey);
		String debug = map.get(debugKey);
		String emailAuthenticationMethod = map.get(emailAuthenticationMethodKey);
		
		String oauth2ConnectionId = map.get(oauth2ConnectionIdKey);
		
		// Insertion order fixes the display order of the rows.
		LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
		// A value without a semicolon still renders with a trailing " > ", for example "7" becomes
		// "7 > ".
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_ID.toString(), formatTextValueChange(id));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_NAME.toString(), formatTextValueChange(name));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_EMAIL.toString(), formatTextValueChange(email));
		// "false;true" renders the FALSE message, " > ", then the TRUE message. A single unsplit
		// value renders just one message, and a missing one renders FALSE.
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_DEFAULT_CONFIGURATION.toString(), translateBooleanValue(defaultConfiguration, locale));
		// For example, "smtp.a;smtp.b" renders as "smtp.a > smtp.b". A third semicolon-separated
		// part would be dropped.
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_MAIL_SERVER.toString(), formatTextValueChange(mailServer));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_SMTP_MAIL_SERVER.toString(), formatTextValueChange(smtpMailServer));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_SMTP_PORT_NUMBER.toString(), formatTextValueChange(smtpPortNumber));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_SOURCE_ADDRESS.toString(), formatTextValueChange(sourceAddress));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_TIMEOUT.toString(), formatTextValueChange(timeout));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_MAIL_USER.toString(), formatTextValueChange(mailUser));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_USE_SSL.toString(), translateBooleanValue(useSSL, locale));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_USE_STARTTLS.toString(), translateBooleanValue(useStartTLS, locale));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_SMTP_USER.toString(), formatTextValueChange(smtpUser));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_DEBUG.toString(), translateBooleanValue(debug, locale));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_EMAIL_AUTHENTICATION_METHOD.toString(), formatTextValueChange(emailAuthenticationMethod));
		
		// An absent key means no row at all. A key that is present but blank still gets a row
		// holding "".
		if(oauth2ConnectionId != null)
			formattedMap.put(AuditParamsNames.OAUTH2_CONNECTION_ID.toString(), formatTextValueChange(oauth2ConnectionId));
		
		return formattedMap;
	}

}
