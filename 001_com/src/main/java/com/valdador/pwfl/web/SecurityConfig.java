package com.valdador.pwfl.web;

import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.plugin.modules.UnauthorizedUrl;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.filter.BasicAuthFilter;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRequestHandler;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import org.springframework.security.web.csrf.XorCsrfTokenRequestAttributeHandler;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.util.UrlPathHelper;

@Configuration
public class SecurityConfig implements WebApplicationInitializer {

    public static final String CSRF_REQUEST_ATTRIBUTE = "_csrf";
    /**
     * Keeps the raw token in the HTTP session.
     */
    private static final CsrfTokenRepository CSRF_TOKEN_REPOSITORY = new HttpSessionCsrfTokenRepository();
    private static final CsrfTokenRequestHandler CSRF_TOKEN_REQUEST_HANDLER = createCsrfTokenRequestHandler();

    private static XorCsrfTokenRequestAttributeHandler createCsrfTokenRequestHandler() {
        // default CsrfTokenRequestHandler is fine: it stores token (raw CSRF token) under attribute "_csrf" and creates maskedCsrfToken
        // but raw CSRF token is not needed, therefore we need to override attribute under "_csrf" with maskedCsrfToken - that is what
        // XorCsrfTokenRequestAttributeHandler does
        XorCsrfTokenRequestAttributeHandler tokenRequestAttributeHandler = new XorCsrfTokenRequestAttributeHandler();
        // The masked token is written under the same attribute name that CsrfTokenServiceImpl
        // reads.
        tokenRequestAttributeHandler.setCsrfRequestAttributeName(CSRF_REQUEST_ATTRIBUTE);
        return tokenRequestAttributeHandler;
    }

    private static UrlPathHelper PATH_HELPER = new UrlPathHelper();
    /**
     * These prefixes are always exempt, in addition to any prefixes configured in the system
     * parameter.
     */
    private static List<String> EXCLUDED_PATH_PREFIXES = Arrays.asList(
            "/api/authentication/sso/login", "/api/authentication/sso/logout", "/sso/login", "/api/autoLogin"
    );

    /**
     * Returns the same static instance given to the filter in onStartup, so a token saved through
     * the injected bean is the one the filter compares against.
     */
    @Bean
    public CsrfTokenRepository csrfTokenRepository() {
        return CSRF_TOKEN_REPOSITORY;
    }

    @Bean
    public CsrfTokenRequestHandler csrfTokenRequestHandler() {
        return CSRF_TOKEN_REQUEST_HANDLER;
    }

    @Override
    public void onStartup(ServletContext servletContext) {
        CsrfFilter filter = new CsrfFilter(CSRF_TOKEN_REPOSITORY);
        // The matcher runs on every request, and the first check that returns false exempts it.
        // The switch and the configured exclusions are read on each call.
        filter.setRequireCsrfProtectionMatcher(request -> {
            if (!SystemProperties.getBoolean(DefinedSystemParameter.CSRF_PROTECTION_ENABLED)) {
                return false;
            }
            var requestUrl = PATH_HELPER.getPathWithinApplication(request);
            var excludedUrls = getExcludedUrls();
            if (isExcluded(excludedUrls, requestUrl)) {
                return false;
            }
            if (isExcludedByPlugin(requestUrl)) {
                return false;
            }
            if (BasicAuthFilter.isBasicAuthRequest(request)) {
                return false;
            }
            // For example, POST, PUT and DELETE need a token, while GET and OPTIONS do not.
            return !Arrays.asList("GET", "HEAD", "TRACE", "OPTIONS").contains(request.getMethod());
        });
        filter.setRequestHandler(CSRF_TOKEN_REQUEST_HANDLER);
        FilterRegistration.Dynamic registration = servletContext.addFilter("csrf-filter", filter);
        // Mapping for all dispatcher types also covers forwards, includes and error dispatches.
        // Passing false for isMatchAfter places these mappings before mappings declared in the
        // deployment descriptor.
        registration.addMappingForServletNames(EnumSet.allOf(DispatcherType.class), false, "api-servlet", "action-servlet", "customServlet", "jsp");
        registration.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), false, "/plugin/*");
    }

    private boolean isExcluded(List<String> excludedPathPrefixes, String path) {
        // This is a prefix match, so "/api/autoLoginX" and "/sso/login/abc" are exempt as well.
        return excludedPathPrefixes.stream()
                .anyMatch(path::startsWith);
    }

    private List<String> getExcludedUrls() {
        // Copied into a new list because the list from Arrays.asList cannot grow.
        List<String> excludedUrls = new ArrayList<>(EXCLUDED_PATH_PREFIXES);
        String excludedUrlsSystemParam = SystemProperties.getString(DefinedSystemParameter.EXCLUDE_AUTH_PATH_LIST);
        if (excludedUrlsSystemParam != null) {
            // The comma-separated entries are not trimmed, and entries of four characters or fewer
            // are dropped. For example, "/a,/api/x" adds only "/api/x".
            List<String> validExcludedUrlsFromSystemParameter = Stream.of(excludedUrlsSystemParam.split(","))
                    .filter(excludedUrl -> excludedUrl.length() > 4)
                    .toList();
            excludedUrls.addAll(validExcludedUrlsFromSystemParameter);
        }
        return excludedUrls;
    }

    /**
     * Exempts any path that starts with a URL contributed by a plugin module of type
     * UnauthorizedUrl. The modules are looked up again on every call.
     */
    private boolean isExcludedByPlugin(String path) {
        ModuleAccessor moduleAccessor = SpringContext.getBean(ModuleAccessor.class);
        for (com.valdador.plugin.framework.Module<UnauthorizedUrl> module : moduleAccessor.getModules(UnauthorizedUrl.class)) {
            if (path.startsWith(module.getObject().getUnauthorizedUrl())) {
                return true;
            }
        }
        return false;
    }
}
