package com.valdador.pwfl.webapp.tomcat.proxy;

import java.util.function.Predicate;

import org.springframework.http.HttpMethod;
import org.springframework.util.AntPathMatcher;

/**
 * Conditions on a proxied request that select its route.
 */
public final class RequestPredicates {

    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    private RequestPredicates() {
    }

    /** The request's URI within the application matches the Ant-style pattern, e.g. {@code /resources/**}. */
    public static Predicate<RequestContext> path(String pathPattern) {
        return requestContext -> PATH_MATCHER.match(pathPattern, requestContext.requestUriWithinApplication());
    }

    public static Predicate<RequestContext> httpMethod(HttpMethod method) {
        return requestContext -> method.matches(requestContext.request().getMethod());
    }
}
