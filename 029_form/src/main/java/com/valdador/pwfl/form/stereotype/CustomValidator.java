package com.valdador.pwfl.form.stereotype;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Carries Validator, which carries Spring's Component, so classes with this annotation register as
 * beans. The annotation is kept at runtime, so its description, parameters, run situation and
 * translator can be read by reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Validator
public @interface CustomValidator {
	/**
	 * Delcaration of the situation when validation has to be run
	 */
	public enum Situation {
		ALWAYS,
		NO_ERRORS,
		NEVER
	}
	
	/**
	 * Kind of the translator use in {@link Validator}
	 * 
	 * @see Translator
	 */
	public enum Translator {
		I18N,
		I18NCUSTOM	;
	}

	/**
	 * Description of {@link Validator}
	 * @return validator description
	 */
	String description() default "";
	
	/**
	 * Parameters of {@link Validator}
	 * 
	 * @return validator parameters
	 */
	String[] parameters() default {};
	
	/**
	 * Specifies when the validation has to be run.
	 * 
	 * @return {@link Situation}
	 */
	Situation whenToRun() default Situation.ALWAYS;
	
	/**
	 * Kind of the translator use in {@link Validator}
	 * 
	 * @return {@link Translator}
	 */
	Translator translator() default Translator.I18NCUSTOM;
}
