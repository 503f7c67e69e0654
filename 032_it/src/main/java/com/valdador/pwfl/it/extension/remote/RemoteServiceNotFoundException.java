/*
 * Unchecked error for a service that cannot be obtained; its message joins the service name and
 * the reason.
 */
package com.valdador.pwfl.it.extension.remote;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

@DeploymentResource
public class RemoteServiceNotFoundException extends RuntimeException {

    public RemoteServiceNotFoundException(String serviceName, String message) {
        // Delegates with a null cause.
        this(serviceName, message, null);
    }

    public RemoteServiceNotFoundException(String serviceName, String message, Throwable cause) {
        // For name x and message timed out the text is: Service [x] is not available: timed out.
        super("Service [" + serviceName + "] is not available: " + message, cause);
    }
}
