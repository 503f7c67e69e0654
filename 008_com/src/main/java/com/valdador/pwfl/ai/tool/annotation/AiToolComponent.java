/*
 * Runtime-retained marker annotation with no members that may only be put on type declarations.
 */
package com.valdador.pwfl.ai.tool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AiToolComponent {
}
