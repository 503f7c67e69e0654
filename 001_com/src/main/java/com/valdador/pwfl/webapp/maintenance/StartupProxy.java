/*
 * Builds and attaches a proxy valve that answers requests while the web application is still
 * starting or the system is not yet configured. During that time, paths under /resources and
 * /style are registered as resources. Other GET requests get the maintenance page with 503 and a
 * translated system_starting message, and all remaining requests get a bare 503.
 */
package com.valdador.pwfl.webapp.maintenance;

import com.talrarex.util.PlusWorkflow;
import com.valdador.pwfl.SystemVersion;
import com.valdador.pwfl.translation.PropertiesTranslator;
import com.valdador.pwfl.webapp.tomcat.proxy.ProxyRegistration;
import com.valdador.pwfl.webapp.tomcat.proxy.ProxyValve;
import com.valdador.pwfl.webapp.tomcat.proxy.RequestContext;
import com.valdador.pwfl.webapp.tomcat.proxy.RequestHandler;
import com.valdador.pwfl.webapp.tomcat.proxy.RoutingContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class StartupProxy {

    public static Optional<ProxyRegistration> attach(ServletContext servletContext) {
        val templates = Templates.getInstance(servletContext);
        log.debug("Attaching startup proxy");
        return proxy(templates).attach(servletContext);
    }

    private static ProxyValve.ProxyBuilder proxy(Templates templates) {
        return ProxyValve.builder()
                .proxyIf(webApplicationIsStarting())
                .resources("/resources/**")
                .resources("/style/**")
                .GET("/**", templates.maintenancePage(), HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                        statusSupplier())
                .otherwise(RequestHandler.sendStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE));
    }

    @NonNull
    private static Predicate<RoutingContext> webApplicationIsStarting() {
        // Checked per request: in the three start-up states the proxy is always on, and in any
        // other state it stays on only until the system reports itself configured.
        return routingContext -> switch (routingContext.appContext().getState()) {
            case INITIALIZING, STARTING_PREP, STARTING -> true;
            default -> !PlusWorkflow.isSystemConfigured();
        };
    }

    @NonNull
    private static Function<RequestContext, MaintenanceStatus> statusSupplier() {
        // The resolver and translator are built once and shared by every request the function
        // handles; the locale comes from each request's Accept-Language header.
        AcceptHeaderLocaleResolver localeResolver = new AcceptHeaderLocaleResolver();
        PropertiesTranslator translator = defaultTranslator();

        return requestContext -> new MaintenanceStatus(
                translator.getMessage(
                        "system_starting",
                        localeResolver.resolveLocale(requestContext.request())
                ),
                SystemVersion.getVersionIdentifier()
        );
    }

    @NonNull
    private static PropertiesTranslator defaultTranslator() {
        // Built by hand with this class's class loader rather than taken from a container, and it
        // reads the messages bundle at the given classpath base name.
        PropertiesTranslator translator = new PropertiesTranslator();
        translator.setBasenames("classpath:com/talrarex/i18n/messages");
        translator.setResourceLoader(new DefaultResourceLoader(StartupProxy.class.getClassLoader()));
        return translator;
    }
}
