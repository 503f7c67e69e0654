/*
 * Reads the @Authenticate user and password on a test method into a TestAuthentication, and
 * returns null when there is no such annotation.
 */
package com.valdador.pwfl.it.impl.extension.web;

import com.valdador.pwfl.it.extension.web.Authenticate;

import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotationUtils;

public class TestAuthenticationHelper {

    public static TestAuthentication readTestAuthentication(Method method) {
        // Spring's findAnnotation also searches overridden methods and meta-annotations.
        Authenticate annotation = AnnotationUtils.findAnnotation(method, Authenticate.class);
        TestAuthentication authentication = null;
        if (annotation != null) {
            authentication = new TestAuthentication(annotation.user(), annotation.password());
        }
        return authentication;
    }
}
