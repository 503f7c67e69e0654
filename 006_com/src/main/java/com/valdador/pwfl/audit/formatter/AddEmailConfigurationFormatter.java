/*
 * Turns the raw parameter map of an audit entry for a newly added email configuration into an
 * ordered map of display values. Fixed source keys are read from the input. Text values are copied
 * unchanged. The four flag values go through the inherited translateBooleanValue, so they show as
 * the current locale's true or false message. Output keys come from AuditParamsNames in a fixed
 * order, and the connection id row is added only when that key is present.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Replaces the base class's plain map copy with a fixed, ordered selection of keys. Inherited
 * helpers do the flag translation.
 */
public class AddEmailConfigurationFormatter extends Formatter{

	/**
	 * Source keys read from the incoming map; each spelling matches the AuditParamsNames constant
	 * it is written back under.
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
	
	/**
	 * Optional key: the format method skips its row entirely when the input lacks it.
	 */
	private final String oauth2ConnectionIdKey = "OAUTH2_CONNECTION_ID";
	
	public AddEmailConfigurationFormatter () {
		super();
	}

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		
		// The locale is read once from the thread-bound Spring context and reused for every flag
		// translation below.
		Locale locale = LocaleContextHolder.getLocale();
		
		// A missing key yields null here, and text fields keep that null in the result rather than
		// an empty string.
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
		
		// A LinkedHashMap keeps insertion order, so rows are displayed in exactly the order of the
		// puts below.
		LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_ID.toString(), id);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_NAME.toString(), name);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_EMAIL.toString(), email);
		// A blank or absent flag renders as the FALSE message. Any value other than "null", "off"
		// or "false" renders as TRUE, so "on" shows as TRUE.
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_DEFAULT_CONFIGURATION.toString(), translateBooleanValue(defaultConfiguration, locale));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_MAIL_SERVER.toString(), mailServer);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_SMTP_MAIL_SERVER.toString(), smtpMailServer);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_SMTP_PORT_NUMBER.toString(), smtpPortNumber);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_SOURCE_ADDRESS.toString(), sourceAddress);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_TIMEOUT.toString(), timeout);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_MAIL_USER.toString(), mailUser);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_USE_SSL.toString(), translateBooleanValue(useSSL, locale));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_USE_STARTTLS.toString(), translateBooleanValue(useStartTLS, locale));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_SMTP_USER.toString(), smtpUser);
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_DEBUG.toString(), translateBooleanValue(debug, locale));
		formattedMap.put(AuditParamsNames.EMAIL_CONFIGURATION_EMAIL_AUTHENTICATION_METHOD.toString(), emailAuthenticationMethod);
		
		// Unlike the fields above, which always get a row even when null, this row exists only if
		// the key was supplied.
		if(oauth2ConnectionId != null)
			formattedMap.put(AuditParamsNames.OAUTH2_CONNECTION_ID.toString(), oauth2ConnectionId);
		
		return formattedMap;
	}

}
