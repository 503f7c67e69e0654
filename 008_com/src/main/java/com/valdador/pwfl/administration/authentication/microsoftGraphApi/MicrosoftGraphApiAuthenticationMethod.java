/*
 * Chooses application or delegated permissions; the entity stores the choice by name in
 * authenticationMethod.
 */
package com.valdador.pwfl.administration.authentication.microsoftGraphApi;

public enum MicrosoftGraphApiAuthenticationMethod {
	APPLICATION_PERMISSIONS,
	DELEGATED_PERMISSIONS
}
