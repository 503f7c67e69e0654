/*
 * Runtime-visible marker for types, carrying a required hook name that reflection can read from
 * the annotated class.
 */
package com.valdador.pwfl.hook.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OneTime {

    /**
     * Hook name, mandatory
     *
     * @return hook name
     */
    String value();
}
