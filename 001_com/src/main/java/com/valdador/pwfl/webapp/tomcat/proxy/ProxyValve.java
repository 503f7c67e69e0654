/*
 * Intercepts requests at Tomcat host level and answers some of them before they reach the web
 * application, such as static resources or rendered maintenance pages. ProxyBuilder collects route
 * factories, and attach() unwraps the servlet context to the Tomcat Context and builds the routes
 * against it. It then adds a ProxyValve to the host pipeline and returns a ProxyRegistration that
 * removes the valve again. For each request the valve checks the enable predicate and the context
 * path, then uses the first matching route, else the fallback, else passes the request down the
 * pipeline.
 */
package com.valdador.pwfl.webapp.tomcat.proxy;

import com.valdador.pwfl.webapp.maintenance.Page;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.Context;
import org.apache.catalina.Pipeline;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.springframework.http.HttpMethod;

@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ProxyValve extends ValveBase {

    private final RoutingContext routingContext;
    private final List<Route> routes;
    private final RequestHandler defaultRoute;
    /**
     * Re-evaluated on every request, so proxying can be switched on and off at runtime without
     * detaching the valve.
     */
    private final Predicate<RoutingContext> proxyPredicate;

    @Override
    public void invoke(Request request, Response response) throws IOException, ServletException {
        if (!proxyPredicate.test(routingContext)) {
            invokeNext(request, response);
            return;
        }

        String contextPath = routingContext.contextPath();
        String requestUri = request.getRequestURI();
        // The valve sits on the host pipeline and so sees requests for every context. With context
        // path "/app", "/app" and "/app/x" are handled, but "/apple" falls through.
        if (!requestUri.equals(contextPath) && !requestUri.startsWith(contextPath + "/")) {
            invokeNext(request, response);
            return;
        }

        RequestContext requestContext = new RequestContext(request, response, routingContext);
        RequestHandler requestHandler = findRequestHandler(requestContext);
        // A null handler happens only when no route matches and otherwise() was never called.
        if (requestHandler != null) {
            requestHandler.handle(requestContext);
        } else {
            log.debug("No proxy route matches request {}: {}", request.getMethod(), request.getRequestURI());
            invokeNext(request, response);
        }
    }

    /**
     * Any checked exception from the next valve is rethrown unchanged despite the missing throws
     * clause.
     */
    @SneakyThrows
    private void invokeNext(Request request, Response response) {
        getNext().invoke(request, response);
    }

    /**
     * Routes are tried in the order they were added to the builder; the first match wins.
     */
    private RequestHandler findRequestHandler(RequestContext request) {
        for (Route route : routes) {
            if (route.test(request)) {
                return route;
            }
        }

        return defaultRoute;
    }

    public static ProxyBuilder builder() {
        return new ProxyBuilder();
    }

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @RequiredArgsConstructor
    public static class ProxyBuilder {

        /**
         * Kept as factories because routes such as static resources need the Tomcat context, which
         * is known only once attach() runs.
         */
        final List<Function<RoutingContext, Route>> routes = new ArrayList<>();
        RequestHandler fallback;
        Predicate<RoutingContext> proxyPredicate;

        public ProxyBuilder proxyIf(Predicate<RoutingContext> predicate) {
            this.proxyPredicate = predicate;
            return this;
        }

        public ProxyBuilder resources(String pathPattern) {
            return add(routingContext -> new Route(GET(pathPattern), new StaticResourceHandler(routingContext.appContext())));
        }

        /**
         * The model function is applied per request, so each render sees that request's data.
         */
        public <M> ProxyBuilder GET(String pathPattern, Page<M> page, int status, Function<RequestContext, M> model) {
            return add(routingContext -> new Route(GET(pathPattern), requestContext -> {
                var response = requestContext.response();
                page.render(model.apply(requestContext), response.getResponse());
                // The status is set after rendering the page body.
                response.setStatus(status);
            }));
        }

        public ProxyBuilder otherwise(RequestHandler requestHandler) {
            this.fallback = requestHandler;
            return this;
        }

        private ProxyBuilder add(Function<RoutingContext, Route> route) {
            routes.add(route);
            return this;
        }

        @NonNull
        private static Predicate<RequestContext> GET(String pathPattern) {
            return RequestPredicates.path(pathPattern).and(RequestPredicates.httpMethod(HttpMethod.GET));
        }

        public Optional<ProxyRegistration> attach(@NonNull ServletContext servletContext) {
            try {
                RoutingContext routingContext = new RoutingContext(resolveTomcatContextViaReflection(servletContext));
                // Copied to a local so that the valve's predicate is unaffected by later proxyIf()
                // calls on this builder.
                Predicate<RoutingContext> predicate = proxyPredicate;
                ProxyValve valve = new ProxyValve(
                        routingContext,
                        buildRoutes(routingContext),
                        fallback,
                        predicate != null ? request -> predicate.test(routingContext) : request -> true);
                Pipeline pipeline = routingContext.host().getPipeline();
                pipeline.addValve(valve);
                return Optional.of(() -> pipeline.removeValve(valve));
            } catch (Exception e) {
                log.error("Failed to attach tomcat proxy", e);
                return Optional.empty();
            }
        }

        @NonNull
        private List<Route> buildRoutes(RoutingContext routingContext) {
            // Each attach() call builds a fresh route list bound to its own routing context.
            return routes.stream()
                    .map(route -> route.apply(routingContext))
                    .toList();
        }

        // Unwraps the servlet context facade down to the underlying Tomcat context
        @SneakyThrows
        private static Context resolveTomcatContextViaReflection(@NonNull ServletContext servletContext) {
            // Both steps read a private field named "context". A missing field or a value that is
            // not a Context throws, which attach() catches.
            Field appContextField = servletContext.getClass().getDeclaredField("context");
            appContextField.setAccessible(true);
            Object appContext = appContextField.get(servletContext);

            Field tomcatContextField = appContext.getClass().getDeclaredField("context");
            tomcatContextField.setAccessible(true);

            return (Context) tomcatContextField.get(appContext);
        }
    }

    /**
     * Wraps a handler so that its failures are logged with the request URI before being rethrown
     * to the valve.
     */
    private record Route(Predicate<RequestContext> predicate, RequestHandler handler) implements RequestHandler {

        @Override
        public void handle(RequestContext requestContext) throws IOException {
            try {
                handler.handle(requestContext);
            } catch (Exception e) {
                log.error("Error during proxy route [{}] handling by {}", requestContext.request().getRequestURI(), handler, e);
                throw e;
            }
        }

        boolean test(RequestContext request) {
            return predicate.test(request);
        }
    }
}
