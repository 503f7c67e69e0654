package com.valdador.pwfl.security;


import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * Represents a result of authentication process. It contains a marker
 * indicating whether authentication was successful or not. It also stores
 * a user name of logged-in user in case of success or an optional error
 * message in case of failure.
 */
@Data
@AllArgsConstructor
@RequiredArgsConstructor
public class AuthenticationResult {

    // Filled only by the all-args constructor, whose first parameter is this field, or by the
    // setter. The (success, userName) and three-argument constructors leave it null.
    // ConstructorProperties lets bean tools bind "success" and "userName" to the generated
    // two-argument constructor.
    private String authenticator;

    /**
     * Authentication process was successful when this field is {@code true}.
     */
    private final boolean success;

    /**
     * This field should contain name of logged-in user in case of success
     */
    private final String userName;

    /**
     * Optional message in case of failed authentication.
     */
    private String failureMessage;

    /**
     * Creates an instance of AuthenticationResult class for specific authentication result
     * and associated failure message.
     *  @param success
     *            a flag indicating whether authentication was successful or not
     * @param userName
     *            logged-in user name (in case of success)
     * @param failureMessage
     *            failure message (in case of failure)
     */
    public AuthenticationResult(boolean success, String userName, String failureMessage) {
        // Reuses the generated (success, userName) constructor, then adds the optional failure
        // message.
        this(success, userName);
        this.failureMessage = failureMessage;
    }

}
