/*
 * Holds a user's MFA settings: one method and three flags. The all-argument constructor takes them
 * in field order: mfaMethod, requireMFA, mfaConfigured, useMfa.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.authorization.mfa.MFAMethod;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class UserInfoMfaConfig {

	private MFAMethod mfaMethod;

	private boolean requireMFA;

	private boolean mfaConfigured;

	private boolean useMfa;

}
