/*
 * Marker annotation for types, kept at runtime; it has no elements, so being present is its only
 * information.
 */
package com.valdador.pwfl.workflow.form.datachooser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataChooser {

}
