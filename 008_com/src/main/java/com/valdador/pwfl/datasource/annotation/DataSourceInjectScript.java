/*
 * Annotation kept at run time so reflection can read it from a class declaration.
 */
package com.valdador.pwfl.datasource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataSourceInjectScript {

	/**
	 * Required element with no default; an empty array still compiles.
	 */
	String[] value();

}
