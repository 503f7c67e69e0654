/*
 * Serves files from the application's own web resources directly from a host-level valve. The
 * request URI is made relative to the context path and looked up in the context's resources. A
 * missing resource gets 404 and a directory or other non-file gets 403. A file is sent with
 * content type, length, ETag, Last-Modified and Cache-Control headers, followed by its bytes.
 */
package com.valdador.pwfl.webapp.tomcat.proxy;

import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.Context;
import org.apache.catalina.WebResource;
import org.apache.catalina.connector.Response;
import org.springframework.http.HttpHeaders;

@Slf4j
@RequiredArgsConstructor
class StaticResourceHandler implements RequestHandler {

    @NonNull
    private final Context appContext;

    @Override
    public void handle(RequestContext requestContext) throws IOException {
        Response response = requestContext.response();

        String uri = requestContext.requestUriWithinApplication();

        WebResource resource = appContext.getResources().getResource(uri);

        if (!resource.exists()) {
            log.debug("Resource not found: {}", uri);
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } else if (!resource.isFile()) {
            log.debug("Resource is not a file: {}", uri);
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        } else {
            setHeaders(response, resource);
            serve(response, resource);
        }
    }

    /**
     * The input stream is closed before the flush, and the response output stream stays open for
     * the container to finish.
     */
    private static void serve(Response response, WebResource resource) throws IOException {
        try (InputStream inputStream = resource.getInputStream()) {
            inputStream.transferTo(response.getOutputStream());
        }
        response.getOutputStream().flush();
    }

    private void setHeaders(Response response, WebResource resource) {
        // When the resource has no MIME type, it is looked up from the servlet context's mappings
        // by file name and stored back on the resource, so later requests for the same resource
        // object skip the lookup.
        String contentType = resource.getMimeType();
        if (contentType == null) {
            contentType = appContext.getServletContext().getMimeType(resource.getName());
            resource.setMimeType(contentType);
        }
        response.setContentType(contentType);
        response.setContentLengthLong(resource.getContentLength());
        response.setHeader("ETag", resource.getETag());
        response.setHeader(HttpHeaders.LAST_MODIFIED, resource.getLastModifiedHttp());
        // Clients may reuse the response for 600 seconds (10 minutes), after which they must
        // revalidate, for example using the ETag.
        response.setHeader(HttpHeaders.CACHE_CONTROL, "max-age=600, must-revalidate");
    }

    @Override
    public String toString() {
        // Appears in the route error log as the handler description.
        return "static-resources-handler@%s".formatted(appContext);
    }
}
