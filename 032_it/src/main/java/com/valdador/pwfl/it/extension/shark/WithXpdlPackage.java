package com.valdador.pwfl.it.extension.shark;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to indicate which xpdl package should be deployed into enhydra shark.
 * Inherits from parent in order to support shared packages.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@DeploymentResource
public @interface WithXpdlPackage {

    String[] value();
}
