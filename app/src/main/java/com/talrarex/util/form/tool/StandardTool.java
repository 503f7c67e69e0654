package com.talrarex.util.form.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a tool (automatic task) that process designers can pick: its id, name,
 * category, description, icon and kind.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StandardTool {

	String id();

	String name();

	String category() default "";

	String description() default "";

	String icon() default "";

	Type type() default Type.JAVA_APPLICATION;

	enum Type {
		JAVA_APPLICATION
	}
}
