/*
 * Bundles one request and its response with the routing context it was matched under.
 */
package com.valdador.pwfl.webapp.tomcat.proxy;

import lombok.NonNull;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.commons.lang3.StringUtils;

public record RequestContext(@NonNull Request request, @NonNull Response response, @NonNull RoutingContext routingContext) {

    /**
     * With context path "/app", "/app/css/a.css" gives "/css/a.css"; with the root context path
     * the URI is returned unchanged.
     */
    public String requestUriWithinApplication() {
        return StringUtils.removeStart(request.getRequestURI(), routingContext.contextPath());
    }
}
