/*
 * Marker annotation with no members, retained at runtime and allowed only on types, so reflection
 * can detect classes carrying it.
 */
package com.valdador.pwfl.workflow.form.variablesetter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface VariableSetter {

}
