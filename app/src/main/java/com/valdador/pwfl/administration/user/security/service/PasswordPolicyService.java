package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.user.security.domain.UserPasswordPolicyProfile;

/**
 * The password policy profiles administrators define.
 */
public interface PasswordPolicyService {

	UserPasswordPolicyProfile get(Long id);
}
