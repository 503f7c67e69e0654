package com.valdador.pwfl.workflow.form.action.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To declare client side script placed in <i>js</i> folder in actions' package
 * that contains additional functions related to this multi-action.
 * <p>
 * Script file may be used by {@link ActionOperation} operation, specifying
 * inline function invocation. Script may also add additional functionality like
 * some helper methods.
 *
 */
@Deprecated(since = "4.2", forRemoval = true)
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface ActionsFormScript {

    /**
     * @return Script file name
     */
    String value();
}
