/*
 * Servlet filter that, while maintenance mode is on, stops requests with 503 and a maintenance
 * status, sent as JSON or as the rendered maintenance page depending on the Accept header.
 * doFilter lets a request through when the mode is disabled, the path is under /api/branding, the
 * login-required attribute is set, or a user is logged in and either the mode is soft or the user
 * is an admin. Admin checks are cached per user name. The object mapper and page template are
 * built in init, which must run before doFilter.
 */
package com.valdador.pwfl.webapp.maintenance;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.SystemVersion;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.maintenance.MaintenanceMode;
import com.valdador.pwfl.web.util.PlusworkflowObjectMapper;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Optional;

import lombok.SneakyThrows;
import lombok.val;

import org.springframework.http.HttpHeaders;
import org.springframework.http.InvalidMediaTypeException;
import org.springframework.http.MediaType;
import org.springframework.util.MimeTypeUtils;
import org.springframework.web.util.UrlPathHelper;

public class MaintenanceFilter extends HttpFilter {

    private PlusworkflowObjectMapper objectMapper;

    private MaintenancePage maintenancePageTemplate;

    private final UrlPathHelper pathHelper = new UrlPathHelper();

    /**
     * Holds at most 100 user names, and each answer is dropped five minutes after it was stored,
     * so a change of admin rights can take up to five minutes to apply.
     */
    private final Cache<String, Boolean> usersWithAdminRightsCache = CacheBuilder.newBuilder()
            .maximumSize(100)
            .expireAfterWrite(Duration.ofMinutes(5))
            .build();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.objectMapper = new PlusworkflowObjectMapper();
        // Templates.getInstance shares one engine per servlet context with the startup proxy.
        this.maintenancePageTemplate = Templates.getInstance(filterConfig.getServletContext()).maintenancePage();
    }

    @Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        val status = MaintenanceMode.status();
        if (status == MaintenanceMode.Status.DISABLED) {
            chain.doFilter(request, response);
            return;
        }

        // Path without the context path, so the prefix test below works for any deployment path.
        val requestUrl = pathHelper.getPathWithinApplication(request);

        if (requestUrl.startsWith("/api/branding")) {
            chain.doFilter(request, response);
            return;
        }

        if (request.getAttribute("PWFL.LOGIN_REQUIRED_RESOURCE") != null) {
            chain.doFilter(request, response);
            return;
        }

        // With no active user the request falls straight through to the 503 answer.
        if (UserContext.isActive()) {
            if (status == MaintenanceMode.Status.ENABLED_SOFT) {
                chain.doFilter(request, response);
                return;
            } else if (isAdmin(UserContext.current().getUser())) {
                chain.doFilter(request, response);
                return;
            } else {
                // A logged-in non-admin in any mode other than soft loses their session before
                // getting the 503, so they are logged out rather than just blocked.
                request.getSession(false).invalidate();
            }
        }

        sendMaintenanceStatus(request, response, new MaintenanceStatus(
                MessageHelper.getMessage("system_maintenance"),
                SystemVersion.getVersionIdentifier()
        ));
    }

    @SneakyThrows
    private boolean isAdmin(UserInfo user) {
        val username = user.getUserName();
        // Cache.get runs the check only on a miss; a failure inside it arrives as a checked
        // ExecutionException, which @SneakyThrows rethrows undeclared.
        return usersWithAdminRightsCache.get(username, () -> Authorization.checkIsUserAdmin(username));
    }

    private void sendMaintenanceStatus(HttpServletRequest request, HttpServletResponse response, MaintenanceStatus status) throws IOException {
        response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);

        // HTML is the fallback when the Accept header names nothing compatible or cannot be
        // parsed.
        val mediaType = determineResultingMediaType(request, MediaType.TEXT_HTML, MediaType.APPLICATION_JSON)
                .orElse(MediaType.TEXT_HTML);

        if (mediaType.equals(MediaType.APPLICATION_JSON)) {
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
            response.getWriter().write(objectMapper.writeValueAsString(status));
        } else {
            maintenancePageTemplate.render(status, response);
        }
    }

    private static Optional<MediaType> determineResultingMediaType(HttpServletRequest request, MediaType... supportedMediaTypes) {
        val acceptHeader = request.getHeader(HttpHeaders.ACCEPT);
        try {
            var acceptable = MediaType.parseMediaTypes(acceptHeader);
            MediaType.sortBySpecificity(acceptable);
            return acceptable.stream()
                    .flatMap(wanted -> Arrays.stream(supportedMediaTypes)
                            .filter(wanted::isCompatibleWith))
                    .findFirst();
        } catch (InvalidMediaTypeException ignored) {
            return Optional.empty();
        }
    }
}
