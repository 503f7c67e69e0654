package com.valdador.pwfl.component.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method parameters annotated with "PairedParam" get bound to a map built from a key parameter and a value
 * parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Documented
public @interface PairedParam {

	/**
	 * Name of the parameter holding the keys.
	 */
	String key();

	/**
	 * Name of the parameter holding the values.
	 */
	String value();

}
