package com.valdador.pwfl.form.stereotype;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike Builder and Validator, this carries no Component, so it does not register the class as a
 * bean.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Setter {
	/**
	 * Description of the setter
	 * @return setter description
	 */
	String description() default "";
	
	/**
	 * Parameters of the setter
	 * 
	 * @return setter parameters
	 */
	String[] parameters() default {};
}
