/*
 * Marks a type with one string value that can be read by reflection while the program runs.
 */
package com.valdador.pwfl.datasource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSourceScript {

	// No default is given, so each use must supply this string.
	String value();

}
