/*
 * Adds security-related response headers to each request, once per request, before passing it on.
 * Clickjacking and MIME-sniffing protection are on unless system parameters disable them. The
 * Content-Security-Policy and Referrer-Policy values come from system parameters and are sent only
 * when they are not blank. REST calls under /api get their own CSP setting, except for the SSO
 * login and logout paths, which use the general one.
 */
package com.valdador.pwfl.web.filter;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

public class HttpHeaderSecurity extends OncePerRequestFilter {

    /**
     * Matched as prefixes of the path info below /api, so sub-paths of these SSO endpoints are
     * excluded as well.
     */
    private static final List<String> EXCLUDED_API_PATHS = new ArrayList<>(
            List.of("/authentication/sso/login", "/authentication/sso/logout"));

    @Override
    protected void doFilterInternal(final HttpServletRequest httpRequest, final HttpServletResponse httpResponse,
                                    final FilterChain filterChain) throws ServletException, IOException {
        // The flag names a disabling switch, so the header is sent when the parameter is false.
        if (!SystemProperties.getBoolean(DefinedSystemParameter.HTTP_HEADER_SECURITY_SAMEORIGIN_DISABLED)) {
            httpResponse.setHeader("X-Frame-Options", "SAMEORIGIN");
        }
        final var contentSecurityPolicy = this.getContentSecurityPolicy(httpRequest);
        if (StringUtils.isNotBlank(contentSecurityPolicy)) {
            httpResponse.setHeader("Content-Security-Policy", contentSecurityPolicy);
        }
        if (!SystemProperties.getBoolean(DefinedSystemParameter.HTTP_HEADER_SECURITY_NOSNIFF_DISABLED)) {
            httpResponse.setHeader("X-Content-Type-Options", "nosniff");
        }

        final var referrerPolicy =
                SystemProperties.getString(DefinedSystemParameter.HTTP_HEADER_SECURITY_REFERRER_POLICY);
        if (StringUtils.isNotBlank(referrerPolicy)) {
            httpResponse.setHeader("Referrer-Policy", referrerPolicy);
        }
        filterChain.doFilter(httpRequest, httpResponse);
    }

    private String getContentSecurityPolicy(final HttpServletRequest httpRequest) {
        // Only a servlet path of exactly "/api" counts as a REST request; other servlet mappings
        // always use the general policy.
        final var isApiRequest = "/api".equals(httpRequest.getServletPath());
        // Path info can be null when the request hits the servlet path itself, and then it counts
        // as not excluded.
        final var isExcludedPath = httpRequest.getPathInfo() != null && this.isPathExcluded(httpRequest.getPathInfo());

        // For example, servlet path "/api" with path info "/authentication/sso/login" reads the
        // general policy, while "/api" with "/users" reads the REST policy.
        final DefinedSystemParameter parameterKey = isApiRequest && !isExcludedPath
                ? DefinedSystemParameter.HTTP_REST_HEADER_SECURITY_CONTENT_SECURITY_POLICY
                : DefinedSystemParameter.HTTP_HEADER_SECURITY_CONTENT_SECURITY_POLICY;

        return SystemProperties.getString(parameterKey);
    }

    private boolean isPathExcluded(final String path) {
        return EXCLUDED_API_PATHS.stream().anyMatch(path::startsWith);
    }
}
