/*
 * Unchecked exception that names the resource manager type that could not be found and keeps that
 * type available through its getter.
 */
package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

@DeploymentResource
public class ResourceManagerNotFoundException extends RuntimeException {

    private Class<? extends ResourceManager> type;

    public ResourceManagerNotFoundException(Class<? extends ResourceManager> type) {
        // Delegates with a null cause, so the message is built the same way in both constructors.
        this(type, null);
    }

    public ResourceManagerNotFoundException(Class<? extends ResourceManager> type, Throwable cause) {
        // Calls getName on type, so a null type fails with NullPointerException.
        super("ResourceManager [" + type.getName() + "] not found", cause);
        this.type = type;
    }

    public Class<? extends ResourceManager> getType() {
        return type;
    }
    
}
