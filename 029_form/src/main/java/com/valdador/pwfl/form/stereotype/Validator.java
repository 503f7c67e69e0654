/*
 * Runtime type-level annotation meta-annotated with Spring's Component, so annotated classes are
 * detected by component scanning; CustomValidator carries it, so CustomValidator-annotated classes
 * are detected the same way.
 */
package com.valdador.pwfl.form.stereotype;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Validator {
	/**
	 * @see Component#value()
	 * @return wartość dla {@link Component#value()}
	 */
	String value() default "";
}
