/*
 * Single-method callback that writes a response for a matched proxy request.
 */
package com.valdador.pwfl.webapp.tomcat.proxy;

import java.io.IOException;

@FunctionalInterface
public interface RequestHandler {

    void handle(RequestContext requestContext) throws IOException;

    /**
     * Sets only the status, leaving the body empty.
     */
    static RequestHandler sendStatus(int status) {
        return requestContext -> requestContext.response().setStatus(status);
    }
}
