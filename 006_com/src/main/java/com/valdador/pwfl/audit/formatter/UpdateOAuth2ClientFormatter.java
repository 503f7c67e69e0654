/*
 * Formats the parameter map of an audit entry for a changed OAuth2 client. Each of six fixed
 * source keys is read and rendered by formatTextValueChange as "old > new" text, stored under the
 * matching AuditParamsNames key in a fixed order. No locale or flag translation is involved. Every
 * output row is always present, holding "" when its input was missing or blank.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class UpdateOAuth2ClientFormatter extends Formatter{

	private final String idKey = "OAUTH2_CLIENT_ID";
	private final String nameKey = "OAUTH2_CLIENT_NAME";
	private final String clientIdKey = "OAUTH2_CLIENT_CLIENT_ID";
	private final String scopeKey = "OAUTH2_CLIENT_SCOPE";
	private final String authorizationUrlKey = "OAUTH2_CLIENT_AUTHORIZATION_URL";
	private final String tokenUrlKey = "OAUTH2_CLIENT_TOKEN_URL";
	
	public UpdateOAuth2ClientFormatter () {
		super();
	}

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
	
		// Absent keys read as null; the change helper turns them into "" rather than leaving null
		// in the result.
		String id = map.get(idKey);
		String name = map.get(nameKey);
		String clientId = map.get(clientIdKey);
		String scope = map.get(scopeKey);
		String authorizationUrl = map.get(authorizationUrlKey);
		String tokenUrl = map.get(tokenUrlKey);
		
		LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
		formattedMap.put(AuditParamsNames.OAUTH2_CLIENT_ID.toString(), formatTextValueChange(id));
		formattedMap.put(AuditParamsNames.OAUTH2_CLIENT_NAME.toString(), formatTextValueChange(name));
		formattedMap.put(AuditParamsNames.OAUTH2_CLIENT_CLIENT_ID.toString(), formatTextValueChange(clientId));
		// A scope change "read;read write" renders as "read > read write", because only ";"
		// separates the old and new parts.
		formattedMap.put(AuditParamsNames.OAUTH2_CLIENT_SCOPE.toString(), formatTextValueChange(scope));
		formattedMap.put(AuditParamsNames.OAUTH2_CLIENT_AUTHORIZATION_URL.toString(), formatTextValueChange(authorizationUrl));
		formattedMap.put(AuditParamsNames.OAUTH2_CLIENT_TOKEN_URL.toString(), formatTextValueChange(tokenUrl));
		
		return formattedMap;
	}

}
