/*
 * Carries the outcome of a user authorization: the user id, the login type, MFA flags and an
 * optional error message; only the last three can be changed after construction.
 */
package com.valdador.pwfl.web.security;

import com.valdador.pwfl.administration.authentication.LoginType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@AllArgsConstructor
public class UserAuthorizationResult {
    private String userId;
    private LoginType loginType;
    @Setter
    private boolean requireMFA;
    @Setter
    private String errorMessage;
    @Setter
    private boolean useMfa;

    /**
     * Leaves requireMFA and useMfa false and errorMessage null.
     */
    public UserAuthorizationResult(String userId, LoginType loginType) {
        this.userId = userId;
        this.loginType = loginType;
    }
}
