/*
 * Runtime-retained type annotation that is meta-annotated with Spring's @Component, so component
 * scanning registers annotated classes as beans.
 */
package com.valdador.pwfl.hook.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Component
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Hook {
}
