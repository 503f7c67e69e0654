package com.talrarex.ldap;

/**
 * The reasons an LDAP (Active Directory) server gives for a refused bind: the sub-code after
 * "data" in its error message (e.g. "... data 52e, ..."), and the key of the message that tells
 * the user about it.
 */
public enum LdapErrorCodes {

	LDAP_525("525", "ldap.error.userNotFound"),
	LDAP_52e("52e", "ldap.error.invalidCredentials"),
	LDAP_530("530", "ldap.error.notPermittedAtThisTime"),
	LDAP_531("531", "ldap.error.notPermittedAtThisWorkstation"),
	LDAP_532("532", "ldap.error.passwordExpired"),
	LDAP_533("533", "ldap.error.accountDisabled"),
	LDAP_53("53", "ldap.error.unwillingToPerform"),
	LDAP_701("701", "ldap.error.accountExpired"),
	LDAP_773("773", "ldap.error.mustResetPassword"),
	LDAP_775("775", "ldap.error.accountLocked"),
	LDAP_PASSWORD_EXPIRES_SOON("", "ldap.error.passwordExpiresSoon"),
	UNKNOWN("", "ldap.error.unknown");

	private final String code;
	private final String errorMessage;

	LdapErrorCodes(String code, String errorMessage) {
		this.code = code;
		this.errorMessage = errorMessage;
	}

	/** The key of the message that explains the error. */
	public String getErrorMessage() {
		return errorMessage;
	}

	/** The code after "data " in the server's message, or the LDAP result code 53; UNKNOWN otherwise. */
	public static LdapErrorCodes extractCodeFromErrorMessage(String message) {
		if (message == null) {
			return UNKNOWN;
		}
		java.util.regex.Matcher data = java.util.regex.Pattern.compile("data ([0-9a-fA-F]+)").matcher(message);
		String code = data.find() ? data.group(1) : null;
		for (LdapErrorCodes value : values()) {
			if (!value.code.isEmpty() && value.code.equalsIgnoreCase(code)) {
				return value;
			}
		}
		if (message.contains("LDAP: error code 53")) {
			return LDAP_53;
		}
		return UNKNOWN;
	}
}
