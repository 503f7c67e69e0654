package com.talrarex.util.form.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A parameter of a StandardTool's execute method: its id, description and whether the tool reads
 * it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface StandardToolParameter {

	String id();

	String description() default "";

	Mode mode() default Mode.IN;

	enum Mode {
		IN
	}
}
