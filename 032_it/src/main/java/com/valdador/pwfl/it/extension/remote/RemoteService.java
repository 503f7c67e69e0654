/*
 * Runtime-visible marker for types offered as remote services, itself marked as a deployment
 * resource. By default value holds the annotation class itself and name is empty.
 */
package com.valdador.pwfl.it.extension.remote;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@DeploymentResource
public @interface RemoteService {

    Class<?> value() default RemoteService.class;

    String name() default "";
    
}
