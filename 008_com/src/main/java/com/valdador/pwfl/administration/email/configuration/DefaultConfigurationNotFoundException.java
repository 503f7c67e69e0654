/*
 * Unchecked exception with no message or cause of its own, declared by the service's
 * default-configuration lookup.
 */
package com.valdador.pwfl.administration.email.configuration;

public class DefaultConfigurationNotFoundException extends RuntimeException {
}
