package com.talrarex.util.scheduledTasks.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that an administrator can plan as a scheduled task, with the name and description
 * shown for it; with the I18N translator they are keys of the program's messages.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AdvancedTask {

	/** Blank: the method's name. */
	String name() default "";

	String description() default "";

	boolean cancelable() default true;

	Translator translator() default Translator.NONE;

	enum Translator {
		NONE, I18N
	}
}
