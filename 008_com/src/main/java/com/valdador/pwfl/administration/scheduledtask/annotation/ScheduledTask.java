/*
 * Element-free marker annotation that can be placed only on classes, interfaces and other types.
 */
package com.valdador.pwfl.administration.scheduledtask.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps the marker visible to reflection while the program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ScheduledTask {

}
