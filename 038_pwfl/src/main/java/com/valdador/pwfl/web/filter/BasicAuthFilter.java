/*
 * Authenticates requests that carry an HTTP Basic Authorization header, one request at a time.
 * Requests without that header, or whose path is on the exclusion list, pass through untouched.
 * Otherwise it decodes the credentials, optionally resolves a "domain/user" prefix to a domain id,
 * and refuses users who already have a live session. It then authorizes through UserAuthorization,
 * writes an audit entry whether this succeeds or fails, and runs the rest of the chain. Every
 * session it creates or touches is invalidated once that request ends, so Basic-auth access never
 * leaves a session behind.
 */
package com.valdador.pwfl.web.filter;

import com.google.common.collect.ImmutableMap;
import com.talrarex.util.SessionManager;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.security.UserAuthorization;
import com.valdador.pwfl.web.security.exception.BlockedUserException;
import com.valdador.pwfl.web.security.exception.CaptchaRequiredException;
import com.valdador.pwfl.web.security.exception.UserAuthorizationException;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.web.util.UrlPathHelper;

public class BasicAuthFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(BasicAuthFilter.class);
    /**
     * Both services are fetched from the Spring context when the filter is constructed, so the
     * context must already be running by then.
     */
    private final UserAuthorization userAuthorization = SpringContext.getBean(UserAuthorization.class);
    private final DomainService domainService = SpringContext.getBean(DomainService.class);
    private UrlPathHelper pathHelper = new UrlPathHelper();
    private static final String HEADER_PREFIX = "Basic";
    /**
     * Paths are matched exactly against the path within the application, so a trailing slash or an
     * extra segment is no longer excluded.
     */
    private final List<String> excludes = Arrays.asList("/api/authentication/login", "/api/authentication/logout",
            "/api/authentication/domains", "/api/authentication/sso/login", "/api/authentication/sso/logout",
            "/api/init/database/embedded", "/api/init/database/standalone",
            "/api/translation/bundle/cached/plusworkflow", "/api/password/expired", "/api/captcha",
            "/api/password/policy/profile", "/api/password/available", "/api/password/change",
            "/api/password/recovery", "/api/users/unblock", "/api/password/ldap/change", "/api/mobile/version",
            "/api/authentication/login/redirect", "/api/password/self/assign", "/api/system/version", "/api/csrf/token");

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        String authorization = httpRequest.getHeader(HttpHeaders.AUTHORIZATION);

        // The scheme prefix is compared case-insensitively, so "basic" and "BASIC" are both
        // accepted.
        if (authorization != null && authorization.toLowerCase().startsWith(HEADER_PREFIX.toLowerCase())) {
            String requestUrl = pathHelper.getPathWithinApplication(httpRequest);
            if (isExcluded(requestUrl)) {
                log.info("URL is excluded");
                chain.doFilter(request, response);
                return;
            }
            // Drops the five-character scheme name and any surrounding spaces, leaving only the
            // Base64 token.
            String base64Credentials = authorization.substring(HEADER_PREFIX.length()).trim();
            byte[] credDecoded = Base64.getDecoder().decode(base64Credentials);
            String credentials = new String(credDecoded, StandardCharsets.UTF_8);
            // A limit of 2 splits only at the first colon, so "user:pa:ss" gives user "user" and
            // password "pa:ss"; input with no colon gives one element and a 401.
            String[] values = credentials.split(":", 2);
            if (values.length < 2) {
                sendHttpResponse(httpResponse, HttpURLConnection.HTTP_UNAUTHORIZED, "Invalid credentials format");
                return;
            }

            String username = values[0];
            String password = values[1];

            Long domainId = null;
            // Only a single slash selects a domain: "corp/user" gives domain "corp" and user
            // "user", while "a/b/c" is kept whole as the username with no domain.
            String[] domainUser = username.split("/");

            if (domainUser.length == 2) {
                String domainName = domainUser[0];
                Domain domain = domainService.getByName(domainName);
                if (domain == null) {
                    sendHttpResponse(httpResponse, HttpURLConnection.HTTP_BAD_REQUEST,
                            String.format("Domain %s does not exist", domainName));
                    return;
                }
                domainId = domain.getId();
                username = domainUser[1];
            }

            // Checked against the username after any domain prefix is removed, so the check runs
            // on the bare user name.
            if (SessionManager.isLoggedIn(username)) {
                sendHttpResponse(httpResponse, HttpURLConnection.HTTP_CONFLICT, "User is already logged in");
                return;
            }
            // Read in the finally block below, so the audit entry records whether authorization
            // got past this call.
            boolean success = false;
            try {
                userAuthorization.authorizeUserWithMetaResult(username, password, domainId, httpRequest, httpResponse,
                        true, false);
                success = true;
            } catch (UserAuthorizationException e) {
                sendHttpResponse(httpResponse, HttpURLConnection.HTTP_UNAUTHORIZED, e.getMessage());
                HttpSession session = ((HttpServletRequest) request).getSession();
                session.invalidate();
                return;
            } catch (CaptchaRequiredException | BlockedUserException e) {
                sendHttpResponse(httpResponse, HttpURLConnection.HTTP_FORBIDDEN, e.getMessage());
                HttpSession session = ((HttpServletRequest) request).getSession();
                session.invalidate();
                return;
            } catch (Exception e) {
                sendHttpResponse(httpResponse, HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage());
                HttpSession session = ((HttpServletRequest) request).getSession();
                session.invalidate();
                return;
            } finally {
                // Runs on every authorization attempt, including the early returns above, so
                // success and failure both leave an audit entry.
                ManualAuditBuilder.getInstance().type(AuditTypes.AUDIT_BASIC_AUTH).username(username)
                        .params(ImmutableMap.of("domainUser", username, "url_address", requestUrl)).success(success)
                        .build().log();

            }
            // The session is invalidated in finally, so it is dropped even when a later filter or
            // the handler throws.
            try {
                chain.doFilter(request, response);
            } finally {
                HttpSession session = ((HttpServletRequest) request).getSession();
                session.invalidate();
            }
            return;
        }
        chain.doFilter(request, response);
    }

    private boolean isExcluded(String path) {
        return excludes.stream().anyMatch(path::equals);
    }

    /**
     * The status has to be set before the body is written, because once the flushed writer commits
     * the response its status can no longer change.
     */
    private void sendHttpResponse(HttpServletResponse httpResponse, int statusCode, String responseMessage)
            throws IOException {
        httpResponse.setStatus(statusCode);
        PrintWriter writer = httpResponse.getWriter();
        writer.print(responseMessage);
        writer.flush();
    }

    /**
     * A static check other code can call without an instance; startsWithIgnoreCase returns false
     * for a missing header instead of failing on it.
     */
    public static boolean isBasicAuthRequest(javax.servlet.http.HttpServletRequest httpRequest) {
        String authorization = httpRequest.getHeader(HttpHeaders.AUTHORIZATION);
        return StringUtils.startsWithIgnoreCase(authorization, HEADER_PREFIX);
    }

    @Override
    public void destroy() {
        // Not implemented
    }
}
