package com.valdador.pwfl.it.extension.general;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for inclusion in the deployment class or resource .class or .xpdl
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@DeploymentResource
public @interface DeploymentResource {

    /**
     * @return the classes that should get included into deployment package
     */
    Class<?>[] classes() default { };

    /**
     * @return the resources that should be added to the archive
     */
    String[] resources() default { };

    /**
     * @return if the group of resources and classes from parents should be also included
     */
    boolean inherit() default true;
}
