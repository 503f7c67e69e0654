package com.valdador.pwfl.webapp;

import java.net.URI;

import org.springframework.web.servlet.function.HandlerFunction;
import org.springframework.web.servlet.function.ServerResponse;

/**
 * The handlers of the pages' functional routes (Router): a JSP view, or a redirect to a path of
 * the application.
 */
final class Routes {

    private Routes() {
    }

    /** Renders the JSP of the web application at that path. */
    static HandlerFunction<ServerResponse> view(String jsp) {
        return request -> ServerResponse.ok().render(jsp);
    }

    /** Redirects to the path within the application, keeping the query. */
    static HandlerFunction<ServerResponse> pathRedirect(String path) {
        return request -> {
            String query = request.servletRequest().getQueryString();
            String target = request.servletRequest().getContextPath() + path + (query == null ? "" : "?" + query);
            return ServerResponse.status(302).location(URI.create(target)).build();
        };
    }
}
