/*
 * Package-private unchecked exception carrying only a message.
 */
package com.valdador.pwfl.administration.email;

class EmailConfigurationException extends RuntimeException {

    public EmailConfigurationException(String message) {
        super(message);
    }

}
