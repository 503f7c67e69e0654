/*
 * Provides the REST login endpoints: listing domains, logging in with user name and password into
 * the current HTTP session, logging out, and a login variant that answers with a redirect.
 * Credential checks go to UserAuthorization, which is given the request's session, and an optional
 * language is then applied through the locale resolver. The JSON login also builds an audit record
 * from the user name, domain and device details and puts it on the request as the "audit"
 * attribute on each outcome shown. The two caught authorization failures are answered with HTTP
 * 403 and a message text.
 */
package com.valdador.pwfl.web.controller.api.security;

import com.talrarex.security.authentication.AuthenticationInterceptor;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/authentication")
@Api(tags = "system login")
public class AuthenticationController {
	
	private static final Logger log = LoggerFactory.getLogger(AuthenticationController.class);
	
	/*
	 * ***********
	 * * FIELDS *
	 * ***********
	 */
	@Autowired
	private DomainService domainService;
	@Autowired
	private UserAuthorization userAuthorization;
	@Autowired
	private UserLocaleResolver resolver;
	@Autowired
	private UserService userService;
	
	/*
	 * *************************
	 * * CONTROLLER FUNCTIONS *
	 * *************************
	 */	
	/**
	 * Logout user of the system
	 * @param request
	 * @return
	 */
	@GetMapping("logout")
	@ResponseBody
	@ApiOperation(value = "Logout", notes = "Logout user out of the system")
	@ApiResponses(value = { 
		@ApiResponse(code = 200, message = "OK"),
		@ApiResponse(code = 400, message = "Bad input parameter")
	})
	public JsonMessage logout(HttpServletRequest request) {
		// getSession(false) avoids creating a session only to destroy it; with no session, logout
		// still returns an empty JsonMessage.
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.invalidate();
		}
		return new JsonMessage();
	}
	
	/**
	 * Get list of domains of the system
	 * @return
	 */
	@GetMapping("domains")
	@ResponseBody
	@ApiOperation(value = "Downloading a list of domains", notes = "The response is a list of system domains in JSON format")
	@ApiResponses(value = { 
		@ApiResponse(code = 200, message = "OK"),
		@ApiResponse(code = 400, message = "Bad input parameter")
	})
	public List<DomainDto> getDomainList() {
		List<Domain> domains = domainService.getDomainList();
		// A fixed "PlusWorkflow" entry always comes first, ahead of the service's domains, so the
		// list has at least one entry even when the service returns an empty list.
		final DomainDto defaultDomain = new DomainDto("PlusWorkflow");
		final List<DomainDto> domainsDto = new ArrayList<DomainDto>();
		domainsDto.add(defaultDomain);
		for(Domain domain : domains) {
			domainsDto.add(new DomainDto(domain));
		}
		return domainsDto;
	}
	
	/**
	 * Login user to the system
	 * 
	 * @param userName
	 * @param password
	 * @param domainId
	 * @param request
	 * @return
	 */
	@PostMapping(value = "login", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation(value = "Login",
		notes = "Authenticates user and returns an identifier formed from the combination of domain and user's login.\n\n"
				+ "CSRF Protection:\n"
				+ "1. Before login, obtain CSRF token from `/csrf/token` endpoint which provides:\n"
				+ "   - CSRF token value\n"
				+ "   - HTTP header name for token\n"
				+ "   - Form parameter name (alternative)\n"
				+ "   Important: Use the same session cookie from this request when calling login endpoint\n"
				+ "2. Include this token in the login request headers\n"
				+ "3. After successful login, a new session cookie is created and a new CSRF token will be returned in response headers\n"
				+ "4. Use this new session cookie and new token for all subsequent API requests")
	@ApiResponses(value = {
		@ApiResponse(code = 200, message = "OK - Login successful. Check response headers for new CSRF token"),
		@ApiResponse(code = 400, message = "Bad input parameter"),
		@ApiResponse(code = 403, message = "Forbidden - Invalid credentials or missing/invalid CSRF token")
	})
	public String login(
			@ApiParam(name = "userName", value = "Login of the user", required = true) @RequestParam String userName,
			@ApiParam(name = "password", value = "Password of the user", required = true) @RequestParam String password,
			@ApiParam(name = "domainId", value = "Id of the domain", required = false) @RequestParam(required = false) Long domainId,
			@ApiParam(name = "language", value = "The language of the system according to the java.util.Locale.language convention. " +
					"This must be a supported language on the given system.", required = false) @RequestParam(required = false) String language,
			DeviceInfo deviceInfo,
			HttpServletRequest request, HttpServletResponse response) {
		// Audit parameters hold the user name, domainId only when it is given, and the non-blank
		// device fields; the password is not added.
		final Map<String, Object> parameters = new HashMap<>();
		parameters.put("username", userName);
		if(domainId != null)
			parameters.put("domainId", domainId.toString());
		parameters.putAll(collectDeviceInfoParams(deviceInfo));
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_LOG_IN_API)
				.success(true);
		// A missing DeviceInfo counts as an empty operating system. Only "Android" or "IOS", in
		// any case, marks a mobile login: "ios" yields true, "Windows" yields false.
		final String operatingSystem = deviceInfo != null ? deviceInfo.getOperatingSystem() : "";
		final boolean isMobile = "Android".equalsIgnoreCase(operatingSystem) || "IOS".equalsIgnoreCase(operatingSystem);
		try {
			final UserAuthorizationResult authorizationResult = userAuthorization.authorizeUserWithMetaResult(userName, password, domainId, request.getSession(), true, isMobile);
			final String userId = authorizationResult.getUserId();
			final User user = userService.getUser(userId);
			// A user restricted to SSO is refused even with valid credentials: the session the
			// authorizer just used is invalidated and the caller gets 403 with a plain message.
			if(user.isOnlySsoLogin()) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				String msg = "User " + userName + " can only log in using SSO login";
				log.error(msg);
				auditBuilder.success(false);
				request.getSession().invalidate();
				return msg;
			}

			// The locale is applied only once the SSO check has passed.
			setLocale(request, language);
			// A universal-password login still succeeds but is audited under its own type.
			if(authorizationResult.getLoginType() == AuthenticationInterceptor.LoginType.UNIVERSAL_PASSWORD) {
				auditBuilder.type(AuditTypes.AUDIT_LOG_IN_API_UNIVERSAL_PASSWORD);

			}
			// On success the body is the user id from the authorization result, not the submitted
			// user name.
			return userId;
		} catch(TranslatedException ex) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			String msg = ex.getMessageTranslated();
			log.warn(msg);
			auditBuilder = auditBuilder.success(false);
			return msg;
		} catch(UserAuthorizationException e ) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			String msg = e.getLocalizedMessage();
			log.warn(msg);
			auditBuilder = auditBuilder.success(false);
			// A rejected universal-password attempt is also audited under the universal-password
			// type.
			if(e.getLoginType() == AuthenticationInterceptor.LoginType.UNIVERSAL_PASSWORD) {
				auditBuilder.type(AuditTypes.AUDIT_LOG_IN_API_UNIVERSAL_PASSWORD);
			}
			return msg;
		} finally {
			// The finally block runs on every path, including the SSO refusal and both catches,
			// after the return value is computed, so the audit record has the success flag and
			// type set by the branch that ran.
			request.setAttribute("audit", auditBuilder.params(parameters).build());
		}
	}

	/**
	 * Null or blank values are dropped before Collectors.toMap, which throws on a null value. For
	 * example, operating system "Android" with an empty model yields only the operatingSystem
	 * entry, and a null DeviceInfo yields an empty map.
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
				.filter(p -> StringUtils.isNotBlank(p.getValue()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	/**
	 * A blank or missing language leaves the locale unchanged; otherwise the code becomes a Locale
	 * with no country, so "pl" becomes new Locale("pl"), and is passed to the resolver with a null
	 * response.
	 */
	private void setLocale(final HttpServletRequest request, final String language) {
		if (StringUtils.isBlank(language)) {
			return;
		}
		this.resolver.setLocale(request, null, new Locale(language));
	}

	/**
	 * Logs the user in like the JSON login, but without the SSO-only check, device info or audit,
	 * then answers 303 See Other to the redirect URL. Failed authorization gives a bare 403, a
	 * redirect off this server gives 400, and an unparsable redirect makes new URI throw
	 * URISyntaxException out of the method.
	 */
	@GetMapping("login/redirect")
	@ApiOperation(hidden = true, value = "")
	public ResponseEntity<?> rewriteCookie(@RequestParam String userName,
			@RequestParam String password,
			@RequestParam(required = false) Long domainId,
			@RequestParam(required = false) String language,
			@RequestParam("redirect") String redirectUrl,
			HttpServletRequest request,
			HttpServletResponse response) throws URISyntaxException {
		try {
			userAuthorization.authorizeUser(userName, password, domainId, request.getSession(), true);
			setLocale(request, language);
		} catch(TranslatedException ex) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			String msg = ex.getMessageTranslated();
			log.warn(msg);
			return new ResponseEntity(HttpStatus.FORBIDDEN);
		} catch(UserAuthorizationException e ) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			String msg = e.getLocalizedMessage();
			log.warn(msg);
			return new ResponseEntity(HttpStatus.FORBIDDEN);
		}
		URI location = new URI(redirectUrl);
		if (!isSameServerLocation(location, request)) {
			log.warn("Redirect location {} does not point to this server", redirectUrl);
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setLocation(location);
		return new ResponseEntity(headers, HttpStatus.SEE_OTHER);
	}

	private boolean isSameServerLocation(final URI location, final HttpServletRequest request) {
		if (location.getScheme() == null && location.getRawAuthority() == null) {
			return true;
		}
		String scheme = location.getScheme();
		if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		return location.getHost() != null && location.getHost().equalsIgnoreCase(request.getServerName());
	}
	
}
