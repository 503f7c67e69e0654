/*
 * Supplies the classpath views/ folder as a FreeMarker template loader path, where the view named
 * by the applications controller can be looked up.
 */
package com.valdador.pwfl.webapp.applications.view;

import com.valdador.pwfl.web.view.FreemarkerViewPathProvider;

import org.springframework.stereotype.Component;

@Component
public class ApplicationsFreemarkerViewPathProvider implements FreemarkerViewPathProvider {

    private static final String VIEWS_PATH = "classpath:views/";

    @Override
    public String getTemplateLoaderPath() {
        return VIEWS_PATH;
    }
}
