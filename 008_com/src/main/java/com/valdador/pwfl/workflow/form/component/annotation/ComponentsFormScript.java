package com.valdador.pwfl.workflow.form.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To declare client side script placed in <i>js</i> folder in actions' package
 * that contains additional functions related to all components contained in the
 * same package.
 * <p>
 * Script file may be used by individual components by
 * {@link ComponentSchemeUI#script} setting to load additional static data into
 * component or by components inline scripted callbacks which may implement
 * component logic depending on the client side data management of the form
 * loaded from the script.
 * <p>
 * The most convenient way to declare inline operations is to use the
 * {@link PopulatingState} or {@link InlineOperation} annotation. If you declare
 * operation as {@link PopulatingState}, it will be executed after running each
 * scripted callback in the same component, simulating {@code UserScheme}
 * behaviour.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface ComponentsFormScript {

    /**
     * @return File with form operations.
     */
    String value();
}
