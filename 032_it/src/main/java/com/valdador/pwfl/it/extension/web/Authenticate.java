package com.valdador.pwfl.it.extension.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Authenticates http session with given credentials for given method
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
public @interface Authenticate {
    // Targeting ANNOTATION_TYPE lets composed annotations such as AuthenticateAsAdmin carry fixed
    // credentials.
    String user();

    String password();
}
