/*
 * Serves the REST authentication endpoints: logout, the domain list, password login for web and
 * mobile clients, and a login-then-redirect endpoint. Both login endpoints go through
 * authorizeUser. It authorizes against the session, rejects SSO-only users, applies an optional
 * language, and records an audit entry as a request attribute whatever the outcome. Failures are
 * turned into a 403 status and a result with an error message instead of propagating. The redirect
 * endpoint authorizes the same way, then issues a 303 only when the target is relative or points
 * at the server's own host.
 */
package com.valdador.pwfl.web.controller.api.security;

import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.web.dto.authentication.DomainDto;
import com.valdador.pwfl.web.exception.TranslatedException;
import com.valdador.pwfl.web.security.UserAuthorization;
import com.valdador.pwfl.web.security.UserAuthorizationResult;
import com.valdador.pwfl.web.security.exception.UserAuthorizationException;
import com.valdador.pwfl.web.support.UserLocaleResolver;
import com.valdador.pwfl.web.util.JsonMessage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/authentication")
@Api(tags = "system login")
public class AuthenticationController {

    @Autowired
    private DomainService domainService;

    @Autowired
    private UserAuthorization userAuthorization;

    @Autowired
    private UserLocaleResolver resolver;

    @Autowired
    private UserService userService;

    /**
     * Uses getSession(false) so logging out never creates a new session just to invalidate it; a
     * request with no session simply gets an empty message.
     */
    @GetMapping(value = "logout")
    @ResponseBody
    @ApiOperation(value = "Logout", notes = "Logout user out of the system")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 400, message = "Bad input parameter")})
    public JsonMessage logout(final HttpServletRequest request) {
        final HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate(); // remove session
        }
        return new JsonMessage();
    }

    @GetMapping(value = "domains")
    @ResponseBody
    @ApiOperation(value = "Downloading a list of domains", notes = "The response is a list of system domains in JSON format")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 400, message = "Bad input parameter")})
    public List<DomainDto> getDomainList() {
        // The fixed default entry is placed first, followed by one entry per stored domain in the
        // order the service returns them, so the list is never empty.
        final List<Domain> domains = domainService.getDomainList();
        final DomainDto defaultDomain = new DomainDto("PlusWorkflow");
        final List<DomainDto> domainsDto = new ArrayList<>();
        domainsDto.add(defaultDomain);
        for (final Domain domain : domains) {
            domainsDto.add(new DomainDto(domain));
        }
        return domainsDto;
    }

    /**
     * Web login returns a bare string in both outcomes: the user id when the result has a blank
     * error message, otherwise the error message itself, with the status set to 403 by
     * authorizeUser.
     */
    @PostMapping(value = "login", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @ApiOperation(value = "Login", notes = "Authenticates user and returns an identifier formed from the combination of domain and user's login.\n\n" +
            "CSRF Protection:\n" +
            "1. Before login, obtain CSRF token from `/csrf/token` endpoint which provides:\n" +
            "   - CSRF token value\n" +
            "   - HTTP header name for token\n" +
            "   - Form parameter name (alternative)\n" +
            "   Important: Use the same session cookie from this request when calling login endpoint\n" +
            "2. Include this token in the login request headers\n" +
            "3. After successful login, a new session cookie is created and a new CSRF token will be returned in response headers\n" +
            "4. Use this new session cookie and new token for all subsequent API requests")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK - Login successful. Check response headers for new CSRF token"),
            @ApiResponse(code = 400, message = "Bad input parameter"),
            @ApiResponse(code = 403, message = "Forbidden - Invalid credentials or missing/invalid CSRF token")
    })
    public String login(@ApiParam(name = "userName", value = "Login of the user", required = true) @RequestParam(value = "userName") String userName,
                        @ApiParam(name = "password", value = "Password of the user", required = true) @RequestParam(value = "password") String password,
                        @ApiParam(name = "domainId", value = "Id of the domain", required = false) @RequestParam(value = "domainId", required = false) Long domainId,
                        @ApiParam(name = "language", value = "The language of the system according to the java.util.Locale.language convention. This must be a supported language on the given system.", required = false) @RequestParam(value = "language", required = false) String language,
                        DeviceInfo deviceInfo,
                        HttpServletRequest request, HttpServletResponse response) {
        UserAuthorizationResult userAuthorizationResult = authorizeUser(userName, password, domainId, language, deviceInfo, request, response);
        return StringUtils.isBlank(userAuthorizationResult.getErrorMessage()) ? userAuthorizationResult.getUserId() : userAuthorizationResult.getErrorMessage();
    }

    /**
     * Shared by both login endpoints. Returns the authorization result on success or on an
     * SSO-only rejection, and a result with null user id and an error message on translated or
     * authorization failures. Only those two exception types are caught; others propagate, though
     * the audit attribute is still set.
     */
    private UserAuthorizationResult authorizeUser(final String userName, final String password, final Long domainId, final String language, final DeviceInfo deviceInfo, final HttpServletRequest request, final HttpServletResponse response) {
        // Audit parameters hold the user name, the optional domain id and the non-blank device
        // fields; the password is never put into this map.
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("username", userName);
        if (domainId != null) {
            parameters.put("domainId", domainId.toString());
        }
        parameters.putAll(collectDeviceInfoParams(deviceInfo));

        // The audit entry starts as a successful API login and is downgraded or retyped by the
        // branches below before the finally block builds it.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_LOG_IN_API)
                .success(true);

        try {
            // Without device info the operating system is an empty string, which makes isMobile
            // false.
            String operatingSystem = deviceInfo != null ? deviceInfo.getOperatingSystem(): "";
            // Case-insensitive match, so "android", "ANDROID" and "iOS" all mark the login as
            // mobile; any other value, including a version-qualified name, does not.
            boolean isMobile = "Android".equalsIgnoreCase(operatingSystem) || "IOS".equalsIgnoreCase(operatingSystem);
            // request.getSession() creates a session if none exists, so authorization always has a
            // session to store its state in.
            UserAuthorizationResult authorizationResult = userAuthorization.authorizeUserWithMetaResult(userName, password, domainId, request.getSession(), true, isMobile);
            String userId = authorizationResult.getUserId();
            User user = userService.getUser(userId);
            // An SSO-only user has already passed password authorization at this point. The branch
            // does not return early: it sets 403, marks the audit as failed, invalidates the
            // session and stores the message, and the method then carries on to the locale and
            // login-type steps.
            if (user.isOnlySsoLogin()) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                final String msg = "User " + userName + " can only log in using SSO login";
                log.error(msg);
                auditBuilder.success(false);
                authorizationResult.setErrorMessage(msg);
                request.getSession().invalidate();
            }

            // The language is applied after authorization, and also on the SSO-only path.
            setLocale(request, language);

            // A universal-password login changes the audit type but leaves it marked successful.
            if (authorizationResult.getLoginType() == LoginType.UNIVERSAL_PASSWORD) {
                auditBuilder.type(AuditTypes.AUDIT_LOG_IN_API_UNIVERSAL_PASSWORD);
            }

            return authorizationResult;

        } catch (TranslatedException e) {
            // Translated exceptions give a user-facing message; the returned result has a null
            // user id and null login type, so login() answers with the message.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            final String msg = e.getMessageTranslated();
            log.warn(msg);
            auditBuilder = auditBuilder.success(false);
            return new UserAuthorizationResult(null, null, false, msg, false);
        } catch (UserAuthorizationException e) {
            // Same handling as above, except the exception still carries the login type, so a
            // failed universal-password attempt is audited under its own type.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            final String msg = e.getLocalizedMessage();
            log.warn(msg);
            auditBuilder = auditBuilder.success(false);
            if (e.getLoginType() == LoginType.UNIVERSAL_PASSWORD) {
                auditBuilder.type(AuditTypes.AUDIT_LOG_IN_API_UNIVERSAL_PASSWORD);
            }
            return new UserAuthorizationResult(null, null, false, msg, false);
        } finally {
            // Runs on every exit path, including uncaught exceptions, so each login attempt leaves
            // a built audit record in the "audit" request attribute with the collected parameters.
            request.setAttribute("audit", auditBuilder.params(parameters).build());
        }
    }

    /**
     * Mobile variant with the same parameters and behaviour, but it returns the whole
     * authorization result, so the client gets the user id, login type and error message as
     * structured fields rather than a single string.
     */
    @PostMapping(value = "login/mobile", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @ApiOperation(value = "Login", notes = "Authenticates user and returns an identifier formed from the combination of domain and user's login.\n\n" +
            "CSRF Protection:\n" +
            "1. Before login, obtain CSRF token from `/csrf/token` endpoint which provides:\n" +
            "   - CSRF token value\n" +
            "   - HTTP header name for token\n" +
            "   - Form parameter name (alternative)\n" +
            "   Important: Use the same session cookie from this request when calling login endpoint\n" +
            "2. Include this token in the login request headers\n" +
            "3. After successful login, a new session cookie is created and a new CSRF token will be returned in response headers\n" +
            "4. Use this new session cookie and new token for all subsequent API requests")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK - Login successful. Check response headers for new CSRF token"),
            @ApiResponse(code = 400, message = "Bad input parameter"),
            @ApiResponse(code = 403, message = "Forbidden - Invalid credentials or missing/invalid CSRF token")
    })
    public UserAuthorizationResult loginViaMobile(@ApiParam(name = "userName", value = "Login of the user", required = true) @RequestParam(value = "userName") String userName,
                                                  @ApiParam(name = "password", value = "Password of the user", required = true) @RequestParam(value = "password") String password,
                                                  @ApiParam(name = "domainId", value = "Id of the domain", required = false) @RequestParam(value = "domainId", required = false) Long domainId,
                                                  @ApiParam(name = "language", value = "The language of the system according to the java.util.Locale.language convention. This must be a supported language on the given system.", required = false) @RequestParam(value = "language", required = false) String language,
                                                  DeviceInfo deviceInfo,
                                                  HttpServletRequest request, HttpServletResponse response) {
        return authorizeUser(userName, password, domainId, language, deviceInfo, request, response);
    }

    /**
     * Collects optional device fields for the audit. Null or blank values are filtered out before
     * collecting, which also keeps Collectors.toMap from throwing on null values; with no device
     * info the map is empty.
     */
    private Map<String, String> collectDeviceInfoParams(final DeviceInfo deviceInfo) {
        final Map<String, String> params = new HashMap<>();
        if (deviceInfo != null) {
            params.put("operatingSystem", deviceInfo.getOperatingSystem());
            params.put("deviceModel", deviceInfo.getModel());
            params.put("operatingSystemVersion", deviceInfo.getOperatingSystemVersion());
            params.put("deviceManufacturer", deviceInfo.getManufacturer());
            params.put("deviceFingerprint", deviceInfo.getFingerprint());
            params.put("deviceId", deviceInfo.getDeviceId());
            params.put("internalSystemVersion", deviceInfo.getInternalSystemVersion());
            params.put("appVersion", deviceInfo.getAppVersion());
        }
        return params.entrySet().stream()
                .filter(entry -> StringUtils.isNotBlank(entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * A blank or missing language leaves the current locale untouched.
     */
    private void setLocale(final HttpServletRequest request, final String language) {
        if (StringUtils.isBlank(language)) {
            return;
        }
        // Builds the locale from a language code only, for example "en" gives a locale with no
        // country; the value is not checked against supported languages here.
        resolver.setLocale(request, null, new Locale(language));
    }

    // for internal use only
    @ApiOperation(hidden = true, value = "")
    @GetMapping(value = "login/redirect")
    public ResponseEntity<?> rewriteCookie(@RequestParam String userName, @RequestParam String password, @RequestParam(required = false) Long domainId, @RequestParam(required = false) String language, @RequestParam("redirect") String redirectUrl,
                                           HttpServletRequest request, HttpServletResponse response) throws URISyntaxException {
        // Authorizes and sets the locale before the redirect target is parsed or checked. A failed
        // login therefore gives 403 regardless of the target, and a rejected target gives 400 even
        // though the session is already authorized.
        try {
            userAuthorization.authorizeUser(userName, password, domainId, request.getSession(), true);
            setLocale(request, language);
        } catch (TranslatedException e) {
            final String msg = e.getMessageTranslated();
            log.warn(msg);
            return new ResponseEntity<Object>(HttpStatus.FORBIDDEN);
        } catch (UserAuthorizationException e) {
            final String msg = e.getLocalizedMessage();
            log.warn(msg);
            return new ResponseEntity<Object>(HttpStatus.FORBIDDEN);
        }

        // A malformed redirect value throws URISyntaxException, which the method declares and lets
        // propagate.
        final URI location = new URI(redirectUrl);
        if (!isLocalRedirect(location, request)) {
            log.warn("Redirect target outside of the application host rejected: {}", redirectUrl);
            return new ResponseEntity<Object>(HttpStatus.BAD_REQUEST);
        }

        // Success answers 303 See Other with the parsed URI as the Location header.
        final HttpHeaders headers = new HttpHeaders();
        headers.setLocation(location);
        return new ResponseEntity<Object>(headers, HttpStatus.SEE_OTHER);
    }

    /**
     * Accepts URIs with neither scheme nor authority, such as "/app/home". Otherwise requires http
     * or https and a host equal, ignoring case, to request.getServerName(). A scheme-relative
     * "//host/path" has an authority but no scheme, so it fails the scheme test and is rejected.
     */
    private boolean isLocalRedirect(final URI uri, final HttpServletRequest request) {
        if (uri.getScheme() == null && uri.getRawAuthority() == null) {
            return true;
        }
        final boolean httpScheme = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        return httpScheme && uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
    }

}
