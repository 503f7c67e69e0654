/*
 * Pairs a Tomcat application context with the host whose pipeline the proxy valve joins.
 */
package com.valdador.pwfl.webapp.tomcat.proxy;

import lombok.NonNull;

import org.apache.catalina.Context;
import org.apache.catalina.Host;

public record RoutingContext(@NonNull Context appContext, @NonNull Host host) {

    /**
     * Assumes the context's parent container is a Host; otherwise the cast throws.
     */
    RoutingContext(Context appContext) {
        this(appContext, (Host) appContext.getParent());
    }

    public String contextPath() {
        return appContext.getServletContext().getContextPath();
    }
}
