/*
 * Shortcut annotation for test methods that carries fixed admin credentials through the
 * Authenticate meta-annotation.
 */
package com.valdador.pwfl.it.extension.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Authenticate(user = "admin", password = "enhydra")
public @interface AuthenticateAsAdmin {
}
