package com.valdador.pwfl.form.stereotype;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Adnotacja używana dla wszystkich konwerterów między <code>List<Errors></code> a raportem walidacji. 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Translator {
	/**
	 * @see Component#value()
	 * @return wartość dla {@link Component#value()}
	 */
	String value() default "";
}
