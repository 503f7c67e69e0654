/*
 * Guards every request to the web application by session login state and license status before
 * passing it down the filter chain. doFilter tags the request with a random id in the log MDC and
 * lets OPTIONS through. It then checks the cleaned path against the anonymous login paths, the
 * general exclusions, the regex exclusions and the URLs declared by plugin modules. Any other
 * request needs a non-empty username session attribute. A logged-in user gets a UserContext that
 * is activated for the request and deactivated in a finally block. While the license is invalid,
 * only the user named admin may continue, and only to license-related paths.
 */
package com.talrarex.filter;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseData;
import com.valdador.pwfl.license.trial.TrialLicense;
import com.valdador.pwfl.license.trial.service.TrialService;
import com.valdador.pwfl.plugin.modules.UnauthorizedUrl;
import com.valdador.pwfl.util.Exceptions;
import com.valdador.pwfl.util.SpringContext;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.MDC;
import org.springframework.web.util.UrlPathHelper;

/**
 * Requires a logged-in user for all requests except excluded paths and restricts access
 * while the license is invalid.
 */
@Slf4j
public class ActiveSessionFilter extends HttpFilter {
    /**
     * MDC key under which each request's generated id is stored and later removed.
     */
    private final String mdcRequestIdKey = "requestId";
    /**
     * Paths open without login; matching requests are also flagged with
     * AuthRequestAttributes.LOGIN_ANONYMOUS_RESOURCE.
     */
    private static final List<String> anonymousAccessLoginPaths = new LinkedList<>(Arrays.asList(
            "/Login.do", "/LoginManual.do", "/Logout.do", "/googleOauth2/callback",
            "/msGraphOauth2/callback", "/CustomPage.do",
            "/com.talrarex.servlet.authorization.GetDomainListServlet.customServlet",
            "/com.talrarex.servlet.authorization.UserAuthorizationServlet.customServlet",
            "/api/authentication/login", "/api/authentication/logout", "/api/authentication/domains",
            "/api/authentication/sso/login", "/api/authentication/sso/logout", "/api/csrf/token",
            "/sso/login", "/sso/perform", "/ChangePassword.do",
            "/api/password/expired", "/api/captcha", "/api/password/policy/profile",
            "/api/password/available", "/api/password/change", "/api/password/recovery",
            "/PasswordRecovery.do", "/LdapChangePassword.do",
            "/api/password/ldap/change", "/api/authentication/login/redirect",
            "/SelfPasswordAssign.do", "/api/password/self/assign",
            "/api/autoLogin", "/api/translation/bundle/cached/plusworkflow",
            "/api/system/version", "/api/swagger/plusworkflow", "/api/health", "/api/branding"));

    /**
     * Paths open without login. The list is mutable because init appends the filter's excludes
     * parameter, and since it is static the additions are seen by every instance of this class.
     */
    private static final List<String> excludes = new LinkedList<>(Arrays.asList(
            "/api/init/database/embedded","/api/init/database/standalone", "/api/users/unblock",
            "/api/mobile/version", "/api/csrf/token", "/api/authentication/login/redirect",
        "/api/calendar/user/share/link", "/api/calendar/default/share/link",
        "/api/calendar/view/share/link", "/api/calendar/process/share/link",
        "/api/calendar/external/share/link", "/api/calendar/set/share/link"));

    /**
     * Whole-path regular expressions: matches() requires the full path to fit, so a path with
     * extra text after show.do is not excluded.
     */
    private static final List<Pattern> excludeRegexp = new LinkedList<>(Arrays.asList(
            Pattern.compile("/plugin/[a-zA-Z0-9.-]+/resources/public/.*"),
            Pattern.compile("/documents/[a-zA-Z0-9.-]+/show.do")));
    /**
     * Paths the admin user may still reach while the license is invalid; any other path is
     * forwarded to License.do.
     */
    private static List<String> licenseExcludes = new LinkedList<>(Arrays.asList(
            "/License.do", "/com.valdador.pwfl.servlet.LicenseLoad.customServlet",
            "/com.valdador.pwfl.servlet.LicensePreview.customServlet",
            "/com.valdador.pwfl.servlet.LicenseRestrictions.customServlet",
            "/Login.do", "/LoginManual.do", "/Logout.do", "/com.talrarex.struts.action.LogoutAction",
            "/api/trial",
            "/api/users/avatar", "/api/csrf/token"));
    /**
     * Added to the exclusions only when the AUTHORIZE_USER_FOR_FILE system parameter is false.
     */
    private static final List<String> fileExcludes = new LinkedList<>(Arrays.asList(
        "/Goto.do", "/ShowDocumentFromArchive.do", "/com.talrarex.servlet.ShowFileServlet.customServlet",
        "/ShowFile.do", "/com.talrarex.servlet.DocumentInformationServlet.customServlet",
        "/api/documents/get"
    ));
    private final UrlPathHelper pathHelper = new UrlPathHelper();
    /**
     * Resolved from the Spring context when the filter instance is created, so the context must
     * already exist at that point.
     */
    private final TrialService trialService = SpringContext.getBean(TrialService.class);
    /**
     * Session attribute holding the epoch milliseconds of the latest request by a logged-in user;
     * it is refreshed on every such request, heartbeat calls included.
     */
    public static final String LAST_HEARTBEAT_ATTR =
            "com.valdador.pwfl.web.controller.api.HeartbeatController.LAST";

    @Override
    public void init(FilterConfig config) throws ServletException {
        // Comma-separated list whose entries are added as they are, without trimming, so a space
        // after a comma becomes part of the path.
        String excludesParam = config.getInitParameter("excludes");
        if (excludesParam != null) {
            String[] urls = excludesParam.split(",");
            excludes.addAll(Arrays.asList(urls));
        }
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // Dashes are stripped and the UUID uppercased, giving a 32-character hex id for this
        // request's log lines.
        MDC.put(mdcRequestIdKey,UUID.randomUUID().toString().toUpperCase().replace("-",""));
        // Preflight OPTIONS requests skip the session, login and license checks entirely.
        if(isOptionsMethodCall(request)){
            try {
                filterChain.doFilter(request, response);
            } finally {
                MDC.remove(mdcRequestIdKey);
            }
            return;
        }
        // getSession() creates a session when the request has none, so anonymous requests get one
        // too.
        HttpSession session = request.getSession();
        String username = (String) session.getAttribute("username");
        // cleanPath resolves . and .. segments, so /api/x/../health is matched as /api/health by
        // the prefix checks below.
        String requestUrl = org.springframework.util.StringUtils.cleanPath(pathHelper.getPathWithinApplication(request));
        boolean isXhr = isXHR(request);
        boolean isApiCall = isApiCall(request);
        boolean isUserLogged = isUserLogged(username);
        // The session id is logged only as its hash code.
        String logMessage =
                "Method: " + request.getMethod() + " SessionId: " + session.getId().hashCode()
                        + (isUserLogged ? " Logged user: " + username : " User not logged in")
                        + " Called URL: " + requestUrl;
        // Heartbeat calls are logged at debug level only; every other request is logged at info.
        if(requestUrl.equals("/api/heartbeat")){
            log.debug(logMessage);
        }else {
            log.info(logMessage);
        }
        try {
            // Runs before the exclusion checks, so a logged-in user gets a UserContext and a
            // refreshed heartbeat time even on excluded paths.
            processUserContextActivation(session,username,isUserLogged);
            // Order matters: anonymous login paths first, then other exclusions, then the login
            // check, then the license check. An excluded path therefore bypasses the license check
            // as well.
            if (isExcluded(anonymousAccessLoginPaths, requestUrl)) {
                request.setAttribute(AuthRequestAttributes.LOGIN_ANONYMOUS_RESOURCE, true);
                logAnonymousAccessAttempt(isUserLogged, requestUrl);
                filterChain.doFilter(request, response);
                return;
            }
            if (isExcluded(requestUrl)) {
                logAnonymousAccessAttempt(isUserLogged, requestUrl);
                filterChain.doFilter(request, response);
                return;
            }
            if (!isUserLogged) {
                // Plain page requests are forwarded to the login page with their URL kept; XHR and
                // API calls get a 401 response instead.
                if (!isXhr && !isApiCall) {
                    forwardToLogin(request, response, requestUrl);
                } else {
                    sendUnauthorized(response);
                }
                return;
            }

            if (isLicenseInvalid()) {
                log.debug("License is invalid");
                // Only the exact username admin counts here; any other logged-in user is forwarded
                // to Logout.do.
                boolean isAdmin = username.equals("admin");
                if (!isAdmin) {
                    forwardTo(request, response, "Logout.do");
                    return;
                } else {
                    if (!isLicenseExcluded(requestUrl)) {
                        forwardTo(request, response, "License.do");
                        return;
                    }
                }
            }

            filterChain.doFilter(request,response);
        } finally {
            // Deactivation mirrors activation and runs even if the chain throws, so the user
            // context does not outlive the request.
            processUserContextDeactivation(isUserLogged);
            MDC.remove(mdcRequestIdKey);
        }
    }

    private static void logAnonymousAccessAttempt(boolean isUserLogged, String requestUrl) {
        if (!isUserLogged) {
            log.info("Granting anonymous access to URL {} because it is excluded", requestUrl);
        }
    }

    private void processUserContextDeactivation(boolean isUserLogged) {
        if(isUserLogged) {
            UserContext.deactivate();
        }
    }

    private void processUserContextActivation(HttpSession session, String username, boolean isUserLogged) {
        if(isUserLogged) {
            UserContext.activate(username);
            session.setAttribute(LAST_HEARTBEAT_ATTR,System.currentTimeMillis());
        }
    }

    private boolean isOptionsMethodCall(HttpServletRequest request) {
        return request.getMethod().equals("OPTIONS");
    }

    private void forwardTo(HttpServletRequest request, HttpServletResponse response, String path)
            throws ServletException, IOException {
        request.getRequestDispatcher(path).forward(request, response);
    }

    /**
     * The license is invalid only when the trial license is invalid and the installed license
     * blocks everything; a valid trial alone keeps access open.
     */
    private boolean isLicenseInvalid() {
        TrialLicense trialLicense = trialService.readLicense();
        LicenseData license = LicenseAccessor.getInstance();
        return (!trialLicense.isValid() && license.isAllBlocked());
    }

    private void forwardToLogin(HttpServletRequest request, HttpServletResponse response, String requestUrl)
            throws ServletException, IOException {
        Map<String, String[]> parameterMap = request.getParameterMap();
        // The rebuilt query string is appended to the path and stored as the redirectUrl request
        // attribute before forwarding to Login.do.
        requestUrl += getUrlFromParameterMap(parameterMap);
        request.setAttribute("redirectUrl", requestUrl);
        forwardTo(request, response, "/Login.do");
    }

    private void sendUnauthorized(HttpServletResponse httpServletResponse) throws IOException {
        httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        httpServletResponse.getWriter().write("User is not logged in!");
    }

    private boolean isUserLogged(String username) {
        return StringUtils.isNotEmpty(username);
    }

    private boolean isApiCall(HttpServletRequest httpServletRequest) {
        // Checks the raw request URI, context path included, for /api anywhere in it, not only as
        // a prefix.
        return httpServletRequest.getRequestURI().contains("/api");
    }

    /**
     * Takes only the first value of each parameter and URL-encodes names and values as UTF-8,
     * falling back to the raw text if encoding fails. For example, {a=[1,2], b=[x y]} gives
     * ?a=1&b=x+y&, and cutting the last character leaves ?a=1&b=x+y. An empty map leaves just ?,
     * which the cut turns into an empty string.
     */
    private String getUrlFromParameterMap(Map<String, String[]> parameterMap) {
        StringBuilder builder = new StringBuilder("?");
        for (Map.Entry<String, String[]> parameter : parameterMap.entrySet()) {
            String parameterName = parameter.getKey();
            String[] parameterValue = parameter.getValue();
            String encodedParameterValue = Exceptions.silent(() -> URLEncoder.encode(parameterValue[0], "UTF-8"),
                    () -> parameterValue[0]);

            builder.append(Exceptions.silent(() -> URLEncoder.encode(parameterName, "UTF-8"), () -> parameterName))
                    .append("=")
                    .append(encodedParameterValue)
                    .append("&");
        }
        return builder.substring(0, builder.length() - 1);
    }

    private boolean isXHR(HttpServletRequest request) {
        String header = request.getHeader("X-Requested-With");
        // The null check is implied by equals on the constant; only the exact value XMLHttpRequest
        // marks an XHR.
        return header != null && "XMLHttpRequest".equals(header);
    }

    private boolean isExcluded(List<String> excludedPathPrefixes, String path) {
        for (String exclude : excludedPathPrefixes) {
            if (matchesPathPrefix(path, exclude)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A prefix matches only at a segment boundary: /api/health matches /api/health and
     * /api/health/x but not /api/healthz. A prefix ending in / matches anything beneath it.
     */
    private static boolean matchesPathPrefix(String path, String prefix) {
        return path.startsWith(prefix)
                && (path.length() == prefix.length() || prefix.endsWith("/") || path.charAt(prefix.length()) == '/');
    }

    /**
     * Checks the configured prefixes, then the regex list, then plugin modules that declare an
     * unauthorized URL, and stops at the first match.
     */
    private boolean isExcluded(String path) {
        if (isExcluded(getExcludedUrls(), path)) {
            return true;
        }
        for (Pattern exclude : excludeRegexp) {
            if (exclude.matcher(path).matches()) {
                return true;
            }
        }

        // Modules are fetched on every call rather than cached in the filter.
        ModuleAccessor moduleAccessor = SpringContext.getBean(ModuleAccessor.class);
        for (Module<UnauthorizedUrl> module : moduleAccessor.getModules(UnauthorizedUrl.class)) {
            if (matchesPathPrefix(path, module.getObject().getUnauthorizedUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built fresh on each call from the static excludes plus the current system parameter values.
     */
    private List<String> getExcludedUrls() {
        List<String> exludedUrls = new LinkedList<>(excludes);
        Boolean authorizeUserForFile = SystemProperties.getBoolean(DefinedSystemParameter.AUTHORIZE_USER_FOR_FILE);
        if(!authorizeUserForFile) {
            exludedUrls.addAll(fileExcludes);
        }
        String excludedUrlsSystemParam = SystemProperties.getString(DefinedSystemParameter.EXCLUDE_AUTH_PATH_LIST);
        if (excludedUrlsSystemParam != null) {
            // Skip entries of 4 characters or fewer, so values like "/" cannot exclude everything.
            List<String> validExcludedUrlsFromSystemParameter = Stream.of(excludedUrlsSystemParam.split(",")).filter(excludedUrl -> excludedUrl.length() > 4).toList();
            exludedUrls.addAll(validExcludedUrlsFromSystemParameter);
        }
        return exludedUrls;
    }

    /**
     * Uses the same segment-boundary prefix rule as the other exclusion lists.
     */
    private boolean isLicenseExcluded(String path) {
        for (String exclude : licenseExcludes) {
            if (matchesPathPrefix(path, exclude)) {
                return true;
            }
        }
        return false;
    }

}
