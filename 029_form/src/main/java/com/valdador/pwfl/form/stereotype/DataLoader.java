/*
 * Marker annotation with no members, kept at runtime so reflection can find it on annotated types.
 */
package com.valdador.pwfl.form.stereotype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataLoader {
}
