/*
 * Tags a method parameter with a documented annotation, visible at run time, that holds one
 * string.
 */
package com.valdador.pwfl.component.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Documented
public @interface Param {
    /**
     * The string is empty when the annotation sets none.
     */
    String value() default "";
}
