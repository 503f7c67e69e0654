/*
 * Names the two MFA methods; UserInfoMfaConfig holds one of them.
 */
package com.valdador.pwfl.administration.user.authorization.mfa;

public enum MFAMethod {
    EMAIL, TOTP
}
