package com.valdador.pwfl.form.stereotype;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Adnotacja typu {@link Component} używana dla wszystkich budowniczych komponentów formularza. 
 * Jest ogólna tzn. budowany komponent może być zarówno komponentem formularza jak i formatki.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Builder {
	/**
	 * @see Component#value()
	 * @return wartość dla {@link Component#value()}
	 */
	String value() default "";
}
