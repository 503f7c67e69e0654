/*
 * Keeps one jte engine per servlet context, stored as a context attribute and loaded with
 * precompiled HTML templates from this class's class loader. It hands out maintenance pages bound
 * to that context's path.
 */
package com.valdador.pwfl.webapp.maintenance;

import gg.jte.ContentType;
import gg.jte.TemplateEngine;

import javax.servlet.ServletContext;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Templates {

    private static final String JTE_TEMPLATES_ATTRIBUTE_NAME = "JTE_TEMPLATES_ENGINE";

    private final ServletContext servletContext;
    private final TemplateEngine templateEngine;

    /**
     * Retrieves instance of {@link Templates}. If instance is not found, it is created.
     * Single instance per application.
     */
    public static Templates getInstance(ServletContext servletContext) {
        // MaintenanceFilter and StartupProxy both come through here, so they share the engine
        // stored under this attribute.
        Object attribute = servletContext.getAttribute(JTE_TEMPLATES_ATTRIBUTE_NAME);
        if (attribute == null) {
            synchronized (Templates.class) {
                var templates = new Templates(servletContext);
                servletContext.setAttribute(JTE_TEMPLATES_ATTRIBUTE_NAME, templates);
                return templates;
            }
        }

        return (Templates) attribute;
    }

    private Templates(ServletContext servletContext) {
        this.servletContext = servletContext;
        this.templateEngine = TemplateEngine.createPrecompiled(null, ContentType.Html, getClass().getClassLoader());
    }

    public MaintenancePage maintenancePage() {
        // Returns a new page on each call; the page holds only the shared engine and the context
        // path.
        return new MaintenancePage(templateEngine, servletContext.getContextPath());
    }
}
