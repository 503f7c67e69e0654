/*
 * Renders a password policy change for the audit log as thirteen ordered entries. Profile key and
 * minimum and maximum length are copied as is. Password change time, remembered passwords, login
 * attempts before blocking and the unblock delay go through the inherited ensureTextValueNotNull.
 * The six yes/no settings go, with the current locale, to the inherited translateBooleanValue. The
 * locale comes from Spring's LocaleContextHolder, so it reflects the thread that calls format.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class PasswordPolicyUpdateFormatter extends Formatter {
	private static final Logger log = LoggerFactory
			.getLogger(PasswordPolicyUpdateFormatter.class);

	/**
	 * These are the names of the entries in the incoming map; profileKeyKey is the constant for
	 * the "profileKey" parameter.
	 */
	private final String profileKeyKey = "profileKey";
	private final String changePasswordTimeKey = "changePasswordTime";
	private final String minPasswordLengthKey = "minPasswordLength";
	private final String maxPasswordLengthKey = "maxPasswordLength";
	private final String requireVariableLetterSizeKey = "requireVariableLetterSize";
	private final String requireNumbersKey = "requireNumbers";
	private final String requireSpecialCharactersKey = "requireSpecialCharacters";
	private final String numberOfRememberedBackPasswordsKey = "numberOfRememberedBackPasswords";
	private final String blockAfterLoginAttemptsKey = "blockAfterLoginAttempts";
	private final String unblockAfterKey = "unblockAfter";
	private final String sendUnblockingEmailKey = "sendUnblockingEmail";
	private final String forcePassChangeKey = "forcePassChange";
	private final String allowUniversalPasswordLoginKey = "allowUniversalPasswordLogin";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {

		try {
			String profileKey = map.get(this.profileKeyKey);
			String changePasswordTime = map.get(this.changePasswordTimeKey);
			String minPasswordLength = map.get(this.minPasswordLengthKey);
			String maxPasswordLength = map.get(this.maxPasswordLengthKey);
			String requireVariableLetterSize = map
					.get(this.requireVariableLetterSizeKey);
			String requireNumbers = map.get(this.requireNumbersKey);
			String requireSpecialCharacters = map
					.get(this.requireSpecialCharactersKey);
			String numberOfRememberedBackPasswords = map
					.get(this.numberOfRememberedBackPasswordsKey);
			String blockAfterLoginAttempts = map
					.get(this.blockAfterLoginAttemptsKey);
			String unblockAfter = map.get(this.unblockAfterKey);
			String sendUnblockingEmail = map.get(this.sendUnblockingEmailKey);
			String forcePassChange = map.get(this.forcePassChangeKey);
			String allowUniversalPasswordLogin = map
					.get(this.allowUniversalPasswordLoginKey);
			// The locale is read once and reused for all six boolean translations, so they all
			// share one language.
			Locale locale = LocaleContextHolder.getLocale();

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			// Insertion order here is the order the fields appear in the audit entry, so
			// reordering these puts changes the display.
			formattedMap.put(AuditParamsNames.PROFILEKEY.toString(), profileKey);
			formattedMap.put(AuditParamsNames.CHANGEPASSWORDTIME.toString(),
					ensureTextValueNotNull(changePasswordTime));
			// The length limits are copied verbatim, without the ensureTextValueNotNull wrapping
			// used for the time and count settings.
			formattedMap.put(AuditParamsNames.MINPASSWORDLENGTH.toString(),
					minPasswordLength);
			formattedMap.put(AuditParamsNames.MAXPASSWORDLENGTH.toString(),
					maxPasswordLength);
			// Each boolean flag arrives as a string and is handed to translateBooleanValue
			// together with the locale, not stored raw.
			formattedMap.put(
					AuditParamsNames.REQUIREVARIABLELETTERSIZE.toString(),
					translateBooleanValue(requireVariableLetterSize, locale));
			formattedMap.put(AuditParamsNames.REQUIRENUMBERS.toString(),
					translateBooleanValue(requireNumbers, locale));
			formattedMap.put(
					AuditParamsNames.REQUIRESPECIALCHARACTERS.toString(),
					translateBooleanValue(requireSpecialCharacters, locale));
			formattedMap.put(
					AuditParamsNames.NUMBEROFREMEMBEREDBACKPASSWORDS
							.toString(),
					ensureTextValueNotNull(numberOfRememberedBackPasswords));
			formattedMap.put(
					AuditParamsNames.BLOCKAFTERLOGINATTEMPTS
							.toString(),
					ensureTextValueNotNull(blockAfterLoginAttempts));
			formattedMap.put(
					AuditParamsNames.UNBLOCKAFTER.toString(),
					ensureTextValueNotNull(unblockAfter));
			formattedMap.put(
					AuditParamsNames.SENDUNBLOCKINGEMAIL.toString(),
					translateBooleanValue(sendUnblockingEmail, locale));
			formattedMap.put(
					AuditParamsNames.FORCEPASSCHANGE.toString(),
					translateBooleanValue(forcePassChange, locale));
			formattedMap.put(
					AuditParamsNames.ALLOW_UNIVERSAL_PASSWORD_LOGIN.toString(),
					translateBooleanValue(allowUniversalPasswordLogin, locale));

			return formattedMap;
		} catch (Exception e) {
			// Any exception, including one raised inside a helper, drops the partial map and
			// returns an empty one.
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
}
