/*
 * Unchecked exception for a user parameter key that does not exist. It keeps the key in a getter
 * field.
 */
package com.valdador.pwfl.userparameter;

import lombok.Getter;

@Getter
public class UserParameterNotFoundException extends RuntimeException {

    private final String key;

    public UserParameterNotFoundException(String key) {
        super("User parameter does not exist: " + key);
        this.key = key;
    }
}
