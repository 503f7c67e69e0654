package com.valdador.pwfl.administration.email.oauth;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Token response of an OAuth 2.0 authorization server; the field names are those of the JSON
 * response (RFC 6749, section 5.1).
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuth2Response {

	private String access_token;
	private String refresh_token;
	private String token_type;
	private String scope;
	private Long expires_in;
}
