/*
 * Unchecked exception for an outdated user parameter. It keeps the key in its message and in a
 * getter field.
 */
package com.valdador.pwfl.userparameter;

import lombok.Getter;

@Getter
public class UserParameterOutdatedException extends RuntimeException {

    private final String key;

    public UserParameterOutdatedException(String key) {
        super("User parameter is outdated: " + key);
        this.key = key;
    }
}
