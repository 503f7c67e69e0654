/*
 * Renders a model of type M into an HTTP response.
 */
package com.valdador.pwfl.webapp.maintenance;

import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;

public interface Page<M> {
    void render(@NonNull M model, @NonNull HttpServletResponse response);
}
