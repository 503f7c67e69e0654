package com.valdador.pwfl.administration.user.security.service;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What the link to assign one's password carries: the user's id and when the link expires
 * (milliseconds).
 */
@Getter
@AllArgsConstructor
public class PasswordAssignToken {

	private final String userId;
	private final long expiresAt;
}
