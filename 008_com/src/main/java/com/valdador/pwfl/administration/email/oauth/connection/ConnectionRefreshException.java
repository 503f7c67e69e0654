/*
 * Unchecked exception that wraps the cause of a failed connection refresh.
 */
package com.valdador.pwfl.administration.email.oauth.connection;

public class ConnectionRefreshException extends RuntimeException {
    public ConnectionRefreshException(Throwable cause) {
        super(cause);
    }
}
