/*
 * Marker annotation for types, with no members, so its presence alone is the signal.
 */
package com.valdador.pwfl.core.function.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets reflection-based discovery read it from loaded classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface Functions {
	
	

}
