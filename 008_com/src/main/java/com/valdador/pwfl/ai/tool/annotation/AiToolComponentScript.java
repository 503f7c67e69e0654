/*
 * Runtime-retained type annotation with a required string value and an array of action UI
 * fragments, which defaults to FORM and FORM_MOBILE when omitted.
 */
package com.valdador.pwfl.ai.tool.annotation;

import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AiToolComponentScript {
	
	String value();
	
	ActionUIFragment[] fragments() default {
		ActionUIFragment.FORM, ActionUIFragment.FORM_MOBILE
	};
}
