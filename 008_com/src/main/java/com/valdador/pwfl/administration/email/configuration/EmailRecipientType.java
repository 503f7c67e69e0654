/*
 * Kinds of recipient field: direct, copy or blind copy.
 */
package com.valdador.pwfl.administration.email.configuration;

public enum EmailRecipientType {
    TO, COPY, BLIND_COPY
}
