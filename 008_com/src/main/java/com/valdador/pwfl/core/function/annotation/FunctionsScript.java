/*
 * Runtime-visible annotation on a type; its value has no default, so each use must supply one.
 */
package com.valdador.pwfl.core.function.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that declares Functions definition script.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FunctionsScript {

	String value();
	
}
