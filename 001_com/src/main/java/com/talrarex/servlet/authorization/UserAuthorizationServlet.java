/*
 * Handles one login attempt and returns a UserAuthorizationResponse that doPost writes out as
 * JSON. authorizeUser reads the credentials, domain and captcha fields from the request, or takes
 * the user name from an external authentication result that a caller passes in. It then runs, in a
 * fixed order, license, session-limit, authentication, captcha, maintenance-mode, SSO-only,
 * blocking and password-policy checks. Nearly every exit records a login audit through createAudit
 * first. A successful login resets failed-attempt counters, registers the authentication in the
 * HTTP session and may set the user's language from the browser.
 */
package com.talrarex.servlet.authorization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.database.notifications.Notification;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.ldap.LdapErrorCodes;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AbstractAuthenticator;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.AuthenticatorFactory;
import com.talrarex.security.authentication.LdapAuthenticator;
import com.talrarex.util.Authorization;
import com.talrarex.util.notifications.NotificationManager;
import com.talrarex.util.notifications.NotificationReceiver;
import com.talrarex.util.notifications.NotificationReceiverType;
import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.administration.user.security.captcha.service.CaptchaService;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.administration.user.security.service.PasswordPolicyResolverService;
import com.valdador.pwfl.administration.user.security.service.SelfUnblockUserService;
import com.valdador.pwfl.administration.user.security.service.UserPasswordHistoryService;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.NextSessionNotAllowedException;
import com.valdador.pwfl.maintenance.MaintenanceMode;
import com.valdador.pwfl.security.AuthenticationResult;
import com.valdador.pwfl.security.AuthenticatorRegistry;
import com.valdador.pwfl.security.PostAuthenticationHandler;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.support.UserAgentUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Servlet with static helpers. The per-request state lives in local variables of authorizeUser,
 * not in fields.
 */
@Slf4j
public class UserAuthorizationServlet extends HttpServlet
{
	/**
	 * One static mapper is shared by all requests and is used only by writeResponse.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	public UserAuthorizationServlet()
	{
	}

	/**
	 * GET is treated like POST, so credentials sent as query parameters are accepted the same way.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Passing null means no external authentication, so the user name and password come from
		// request parameters.
		writeResponse(response, authorizeUser(request, response, null));
	}

	/**
	 * Entry point for both form logins and externally authenticated logins. A non-null
	 * externalAuthenticationResult supplies the user name, and its authenticator id replaces
	 * domainId. It never returns null. Any exception is caught and turned into a failed response
	 * with an audit.
	 */
	public static UserAuthorizationResponse authorizeUser(HttpServletRequest request, HttpServletResponse response,
			AuthenticationResult externalAuthenticationResult)
	{
		UserPasswordHistoryService passwordHistoryService = SpringContext.getBean(UserPasswordHistoryService.class);
		UserService userService = ServiceFactory.getUserService();
		CaptchaService captchaService = SpringContext.getBean(CaptchaService.class);
		PasswordPolicyResolverService passwordProfileResolver = SpringContext.getBean(PasswordPolicyResolverService.class);
		BlockedUserService blockedUserService = SpringContext.getBean(BlockedUserService.class);
		SelfUnblockUserService selfUnblockUserService = SpringContext.getBean(SelfUnblockUserService.class);

		// getSession() creates a session when none exists. Its id keys the session-scoped captcha
		// failure counter.
		HttpSession session = request.getSession();
		String sessionId = session.getId();

		boolean useExternalAuthentication = externalAuthenticationResult != null;
		
		String username = useExternalAuthentication
				? externalAuthenticationResult.getUserName()
				: request.getParameter("username");
		String password = request.getParameter("password");
		String domainId = request.getParameter("domainId");
		String captchaId = request.getParameter("captchaId");
		String captcha = request.getParameter("captcha");
		// Stays false unless an existing internal-domain user fails to authenticate. It is then
		// passed into the generic failure response.
		Boolean requireCaptcha = false;

		// A blank domainId or the fixed built-in id means the internal domain. Any other id is
		// looked up in the domain table for its name, which is prefixed to the user name. Example:
		// name "DOM" and user "user1" give fullUsername "DOM/user1".
		Boolean isExternalDomain = !StringUtils.isBlank(domainId) && !domainId.equals("plusworkflow");
		String domainName = "";
		if (isExternalDomain)
		{
			DomainTable domainTable = getDomainTable(domainId);
			domainName=domainTable.getDomainName();
		}
		// fullUsername is used for per-user captcha checks and logging. It carries the domain
		// prefix only for external domains, until the stored user is loaded.
		String fullUsername=username;

		AbstractAuthenticator.InternalAuthenticationResult authenticationResult = null;
		try
		{
			// Content type and encoding are set before any branch, so every JSON reply, including
			// the one from the exception handler, gets them.
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");

			WorkflowPrincipal principal;
			if (useExternalAuthentication)
			{
				// The identity was already verified externally, so a random UUID stands in for the
				// password. domainId becomes the authenticator id and flows into the audit and
				// later checks.
				principal = new WorkflowPrincipal(externalAuthenticationResult.getUserName(),
						UUID.randomUUID().toString());
				domainId = externalAuthenticationResult.getAuthenticator();
			}
			else if (!isExternalDomain)
				principal = new WorkflowPrincipal(username, password);
			else
			{
				principal = new WorkflowPrincipal(username, password, domainId, domainName);
				fullUsername=domainName+"/"+fullUsername;
			}

			// NAJPIERW ustawiamy locale użytkownika
			if (userService.getUser(username) != null)
			{
				// The locale is set before any message is resolved, so license and captcha
				// messages use the user's language. A null locale leaves the current one
				// unchanged.
				Locale userLocale = ServiceFactory.getUserSettingsService().getUserLocale(username);
				if (userLocale != null)
					LocaleContextHolder.setLocale(userLocale);
			}

			String licenseValidationMessage = LicenseVerificator.validateOnLogin();
			boolean licenseValidationError = StringUtils.isNotEmpty(licenseValidationMessage);
			// A license problem blocks every user name except the literal "admin". That account
			// continues and, if it authenticates, later gets success with license=false and the
			// raw validation message.
			if (licenseValidationError && !username.equals("admin"))
			{
				String msg = MessageHelper.getMessage("Wystapil_problem_z_licencja_systemu") + ". "
						+ MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu") + ".";
				log.warn("Wystąpił problem z licencją systemu: {}", licenseValidationMessage);

				createAudit(request, false, principal, domainName, domainId, null);
				return UserAuthorizationResponse.builder().success(false).license(false).msg(msg).build();
			}

			// Enforces the session limit. The audit gets no principal, so getAuditUserId falls
			// back to the "username" request parameter.
			if (!LicenseVerificator.isNextSessionAllowed())
			{
				NextSessionNotAllowedException exception = new NextSessionNotAllowedException();
				log.warn("Limit zalogowanych użytkowników wykorzystany.");

				createAudit(request, false, null, domainName, domainId, null);
				return UserAuthorizationResponse.builder().success(false).license(false)
						.msg(exception.getMessageTranslated()).build();
			}

			log.info("fullUsername: "+fullUsername);
			
			// Authentication runs before the captcha check. This means authenticationResult
			// already exists and supplies the login type for audits on captcha failures, even
			// though its outcome is not acted on yet.
			Authenticator authenticator = AuthenticatorFactory.getAuthenticator(principal, session, externalAuthenticationResult);
			if (useExternalAuthentication)
			{
				log.info("Authentication using external authentication");

				AuthenticatorRegistry authenticatorRegistry = SpringContext.getBean(AuthenticatorRegistry.class);
				// The post-authentication handler is looked up by the same authenticator id that
				// identifies the external result.
				PostAuthenticationHandler postAuthenticationHandler = authenticatorRegistry.getAuthenticator(externalAuthenticationResult.getAuthenticator());
				authenticationResult = authenticator.authenticate(externalAuthenticationResult, postAuthenticationHandler);
			}
			else
			{
				authenticationResult = authenticator.authenticate();
			}

			// Captcha applies only to the internal domain. A session-level requirement is checked
			// first; otherwise a per-user requirement keyed by fullUsername applies.
			if (!isExternalDomain)
			{
				if (captchaService.requireCaptcha(session))
				{
					log.info("Captcha is required for current session");
					// A wrong answer replies with incorrectCaptcha=true. requireCaptcha is re-read
					// after validation, so the client learns whether a captcha is still needed.
					if (!captchaService.validateCaptcha(captchaId, captcha))
					{
						log.warn("Captcha is invalid");

						createAudit(request, false, principal, domainName, domainId,
								authenticationResult.getAuthenticationMethod());
						return UserAuthorizationResponse.builder().success(false).license(true).incorrectCaptcha(true)
								.requireCaptcha(captchaService.requireCaptcha(session)).build();
					}
				}
				else if (captchaService.requireCaptcha(fullUsername))
				{
					// A missing captchaId counts as unsolved. incorrectCaptcha=false tells the
					// client that a captcha must be shown rather than that the answer was wrong.
					if (StringUtils.isEmpty(captchaId) || !captchaService.validateCaptcha(captchaId, captcha))
					{
						log.info("Captcha is required for {}", fullUsername);

						createAudit(request, false, principal, domainName, domainId,
								authenticationResult.getAuthenticationMethod());
						return UserAuthorizationResponse.builder().success(false).license(true).incorrectCaptcha(false)
								.requireCaptcha(captchaService.requireCaptcha(fullUsername)).build();
					}
				}
			}

			// userExists can be true while authenticated is false, for example with a wrong
			// password. The maintenance, SSO-only, blocking and policy checks below therefore also
			// run for failed credentials.
			if (authenticationResult.userExists())
			{
				// The user is reloaded with groups. username and fullUsername take the stored user
				// name, so all later lookups, counters and logs use that canonical form without a
				// domain prefix.
				User user = userService.getUser(authenticationResult.getUser().getUserName(), new String[]{"groups"});
				username=user.getUserName();
				fullUsername=username;

				// W trybie serwisowym logować mogą się tylko administratorzy
				if (MaintenanceMode.isActive())
				{
					// Non-administrators are refused while maintenance mode is active. No audit is
					// recorded on this path.
					boolean isAdmin = Authorization.checkIsUserAdmin(user.getUserName());
					if (!isAdmin)
					{
						log.info("Login blocked for user {} during maintenance mode", user.getUserName());
						return UserAuthorizationResponse.builder().success(false).maintenanceModeDeny(true).build();
					}
				}

				// Accounts flagged as SSO-only are rejected for any other login method, even with
				// correct credentials.
				if (authenticationResult.getAuthenticationMethod() != LoginType.SSO && user.isOnlySsoLogin())
				{
					log.error("User " + user.getUserName() + " can only log in using SSO login");

					createAudit(request, false, principal, domainName, domainId,
							authenticationResult.getAuthenticationMethod());
					return UserAuthorizationResponse.builder().success(false).build();
				}

				Optional<PasswordPolicyProfile> optionalProfile = Optional.empty();
				if (!isExternalDomain)
				{
					// A password profile is resolved only when a typed password is involved. For
					// SSO, universal-password and autologin the profile stays empty, which skips
					// the policy checks below and sets requireMFA to false.
					if (authenticationResult.getAuthenticationMethod() != LoginType.SSO &&
							authenticationResult.getAuthenticationMethod() != LoginType.UNIVERSAL_PASSWORD &&
							authenticationResult.getAuthenticationMethod() != LoginType.AUTOLOGIN)
						optionalProfile = passwordProfileResolver.getForUser(user);

					log.info("Checking if user {} is blocked", fullUsername);
					// Blocking is checked before the password is verified, so a blocked user is
					// refused even with a correct password.
					if (blockedUserService.isUserBlocked(user))
					{
						log.warn("User {} is blocked", fullUsername);

						// The unblock mail is sent on a separate thread so the reply is not
						// delayed. It is sent when the profile allows it, or always for "admin"
						// when a profile exists. finalUsername is a copy because the lambda needs
						// an effectively final variable and username is reassigned above.
						if (optionalProfile.isPresent() && (optionalProfile.get().isSendUnblockingEmail() || "admin".equals(username)))
						{
							String finalUsername = username;
							new Thread(() -> {
								try
								{
									selfUnblockUserService.sendSelfUnblockEmail(user);
								}
								catch (Exception ex)
								{
									log.error("Error while sending self unblock email to user " + finalUsername, ex);
								}
							}).start();
						}

						createAudit(request, false, principal, domainName, domainId,
								authenticationResult.getAuthenticationMethod());
						return UserAuthorizationResponse.builder().success(false).license(true).userBlocked(true)
								.requireCaptcha(captchaService.requireCaptcha(session) ||
										captchaService.requireCaptcha(user.getUserName())).build();
					}

					if (optionalProfile.isPresent())
					{
						PasswordPolicyProfile passwordProfile = optionalProfile.get();
						// The first-login and strength checks apply only when the stored password
						// value equals userService.hashPassword of the submitted password.
						if (user.getPassword().equals(userService.hashPassword(password)))
						{
							// A first login is detected by the absence of any password-history
							// entry. The "changePasswordUser" session attribute names the user
							// whose password must be changed next.
							if (passwordProfile.isForcePassChange() &&
									!passwordHistoryService.findLast(user.getObjectId()).isPresent())
							{
								log.info(
										"First logging in for user {} and parameter 'force password change for first login' = true ",
										fullUsername);

								createAudit(request, false, principal, domainName, domainId,
										authenticationResult.getAuthenticationMethod());
								session.setAttribute("changePasswordUser", user.getUserName());
								return UserAuthorizationResponse.builder().success(false).license(true)
										.passwordChangeRequired(true).requireCaptcha(captchaService.requireCaptcha(session) ||
												captchaService.requireCaptcha(user.getUserName())).build();
							}

							log.info("Checking requirements with current password for user {}", fullUsername);
							try
							{
								// Throws IllegalArgumentException when the current password does
								// not meet the profile. That leads to a weakPassword reply that
								// also requests a password change.
								passwordProfileResolver.validatePasswordFulfillingRequirements(passwordProfile, password);
							}
							catch (IllegalArgumentException ex)
							{
								log.warn("Current password for user {} is not fulfilling password profile requirements", fullUsername);

								session.setAttribute("changePasswordUser", user.getUserName());
								createAudit(request, false, principal, domainName, domainId,
										authenticationResult.getAuthenticationMethod());
								return UserAuthorizationResponse.builder().success(false).license(true)
										.weakPassword(true).requireCaptcha(captchaService.requireCaptcha(session) ||
												captchaService.requireCaptcha(user.getUserName())).build();
							}
						}

						log.info("Checking password expiration for user {}", fullUsername);
						// Expiry is reported only for a user who actually authenticated; otherwise
						// control falls through to the failure handling.
						if (passwordHistoryService.hasExpiredPassword(passwordProfile, user) && authenticationResult.authenticated())
						{
							log.warn("User {} has expired password", username);

							session.setAttribute("changePasswordUser", fullUsername);
							createAudit(request, false, principal, domainName, domainId,
									authenticationResult.getAuthenticationMethod());
							return UserAuthorizationResponse.builder().success(false).license(true)
									.expiredPassword(true).requireCaptcha(captchaService.requireCaptcha(session) ||
											captchaService.requireCaptcha(user.getUserName())).build();
						}
					}
				}

				// Success path. Counters are cleared, the response is built, the session is
				// updated, the language is set, the cache is cleared and the audit is recorded.
				if (authenticationResult.authenticated())
				{
					// A successful login resets both the blocking counter and the session/user
					// captcha counters.
					blockedUserService.invalidateFailedLogins(user.getUserName());
					captchaService.invalidateFailedLogins(sessionId, user.getUserName());
					UserAuthorizationResponse resp;
					// The "admin" login under a license error succeeds with license=false and
					// carries no MFA flags.
					if (licenseValidationError && username.equals("admin"))
						resp = UserAuthorizationResponse.builder().success(true).license(false).msg(licenseValidationMessage).build();
					else
					{
						UserAuthorizationResponse.UserAuthorizationResponseBuilder userAuthorizationResponseBuilder =
								UserAuthorizationResponse.builder().success(true)
								.requireMFA(!user.isOnlySsoLogin() &&
										optionalProfile.isPresent() && optionalProfile.get().isRequireMFA())
								.useMfa(!user.isOnlySsoLogin() && user.isUseMfa())
								.license(true);

						// The expiring-password warning is added only for LDAP logins whose
						// authenticator reported that code and whose domain uses SSL or StartTLS.
						if (isLoginThroughLdap(authenticator) && willLdapPasswordExpireSoon(authenticator))
							if (isLdapOverSsl(domainId))
								userAuthorizationResponseBuilder.ldapError(LdapErrorCodes.LDAP_PASSWORD_EXPIRES_SOON.name());

						resp = userAuthorizationResponseBuilder.build();
					}

					// Later attributes are set on the session returned by registrateInSession, not
					// on the one read at the start.
					session = (HttpSession) authenticationResult.registrateInSession();
					// For SSO logins, the external authenticator id is stored as "ssoProvider".
					if (authenticationResult.getAuthenticationMethod() == LoginType.SSO)
						session.setAttribute("ssoProvider", externalAuthenticationResult.getAuthenticator());
					
					// Removing MFA_VERIFIED prevents an earlier verification in this session from
					// carrying over to the new login. The timestamp is set only when MFA is
					// required or enabled.
					session.removeAttribute("MFA_VERIFIED");
					
					if (Boolean.FALSE.equals(user.isOnlySsoLogin()) 
					    && (Boolean.TRUE.equals(resp.getRequireMFA()) || Boolean.TRUE.equals(resp.getUseMfa())))
					{
					    session.setAttribute("MFA_VERIFIED_TIMESTAMP", System.currentTimeMillis());
					    log.debug("Set MFA_VERIFIED_TIMESTAMP for user {} requiring 2FA", username);
					}

					log.info("Uwierzytelnienie użytkownika: " + username + " w domenie: " + domainId + " powiodło się.");
					
					try
					{
						// Setting the language is best effort; a failure is only logged and the
						// login still succeeds.
						processLocaleForNewUser(user.getUserName(),
								AbstractI18N.getFromBrowserSettings(request));
					}
					catch (Exception ex)
					{
						log.error("Nie można ustawić języka użytkownikowi: " + fullUsername, ex);
					}

					// Clears the cached user info for this user so the next read reflects the
					// fresh login.
					SpringContext.getBean(UserInfoCache.class).get().clear(username);

					createAudit(request, true, principal, domainName, domainId,
							authenticationResult.getAuthenticationMethod());

					return resp;
				}

				// Failed credentials for an existing user update the blocking and captcha counters
				// only on the internal domain. External-domain failures leave requireCaptcha
				// false.
				if (!isExternalDomain)
				{
					blockedUserService.registerFailedLoginAttempt(user.getUserName());
					captchaService.registerFailedLoginAttempt(sessionId, user.getUserName());
					requireCaptcha = captchaService.requireCaptcha(session) ||
							captchaService.requireCaptcha(user.getUserName());
				}
			}
			else {
				// For an unknown user name only the session counter grows, because there is no
				// user to count against.
				captchaService.registerFailedLoginAttempt(sessionId);
				log.warn("User {} not found", fullUsername);
			}

			// buildUserAuthorizationResponse fills ldapError, so it must run before the audit that
			// reads the map.
			Map<String, Object> ldapError = new HashMap<>();
			UserAuthorizationResponse authResponse = buildUserAuthorizationResponse(authenticator, requireCaptcha, ldapError).build();

			log.warn("Uwierzytelnienie użytkownika: " + username + " w domenie: " + domainId + " nie powiodło się.");

			createAudit(request, false, principal, domainName, domainId, ldapError,
					authenticationResult.getAuthenticationMethod());
			return authResponse;

		} catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);

			// Audits without a principal and undoes any session registration if authentication got
			// as far as producing a result.
			createAudit(request, false, null, domainName, domainId, null);
			if (authenticationResult != null)
				authenticationResult.invalidateInSession();

			// Only the session-level captcha requirement is reported, because the user may not
			// have been resolved.
			return UserAuthorizationResponse.builder().success(false).requireCaptcha(captchaService.requireCaptcha(session))
					.build();
		}
	}

	/**
	 * Utworzenie audytu dla zdarzenia logowania
	 *
	 * @param request
	 */
	private static void createAudit(HttpServletRequest request, boolean success, WorkflowPrincipal principal,
			String domainName, String domainId, LoginType loginType)
	{
		// Overload for audits that have no LDAP error details.
		createAudit(request, success, principal, domainName, domainId, null, loginType);
	}

	private static void createAudit(HttpServletRequest request, boolean success, WorkflowPrincipal principal,
			String domainName, String domainId, Map<String, Object> ldapError, LoginType loginType)
	{
		// LinkedHashMap keeps the audit parameters in insertion order: user name, domain id,
		// user-agent data, then any error fields.
		Map<String, Object> params = new LinkedHashMap<>();
		String userName = getAuditUserId(request, principal, domainName);
		params.put("username", userName);
		params.put("domainId", domainId == null ? "" : domainId);
		params.putAll(UserAgentUtils.resolveUserAgentAuditParams(request));
		// Error fields are added only when buildUserAuthorizationResponse found a usable LDAP
		// error code.
		if (ldapError != null && !ldapError.isEmpty()){
			params.put("error_code", ldapError.get("errorCode"));
			params.put("error_message", ldapError.get("rawErrorMessage"));
			params.put("error_explanation", ldapError.get("errorExplanation"));
		}

		// The audit object is only attached to the request under "audit"; this method does not
		// store it anywhere itself.
		request.setAttribute("audit", ManualAuditBuilder.getInstance()
				.username(userName)
				.type(getAuditType(loginType))
				.success(success)
				.params(params)
				.build());
	}

	/**
	 * A null type maps to AUDIT_LOG_IN. UNIVERSAL_PASSWORD maps to its own type, SSO and AUTOLOGIN
	 * map to AUDIT_AUTO_LOG_IN, and every other type maps to AUDIT_LOG_IN.
	 */
	private static AuditTypes getAuditType(LoginType loginType) {
		return loginType == null
				? AuditTypes.AUDIT_LOG_IN
				: loginType == LoginType.UNIVERSAL_PASSWORD
				? AuditTypes.AUDIT_LOG_IN_UNIVERSAL_PASSWORD
				: loginType == LoginType.SSO || loginType == LoginType.AUTOLOGIN
				? AuditTypes.AUDIT_AUTO_LOG_IN
				: AuditTypes.AUDIT_LOG_IN;
	}

	/**
	 * Uses the principal's name, falling back to the "username" request parameter. It adds the
	 * domain prefix unless the name already starts with it: "user1" in "DOM" becomes "DOM/user1",
	 * while "DOM/user1" stays unchanged.
	 */
	private static String getAuditUserId(HttpServletRequest request, WorkflowPrincipal principal, String domainName)
	{
		String userName = principal != null ? principal.getUsername() : null;
		if (StringUtils.isBlank(userName))
			userName = request.getParameter("username");
		if (StringUtils.isNotBlank(domainName) && !userName.startsWith(domainName))
			userName = domainName + "/" + userName;
		return userName;
	}

	private static DomainTable getDomainTable(String domain)
	{
		// A new DBManagement is created for each lookup; the result is the domain row for the
		// given id.
		DBManagement dbManagement = new DBManagement();
		return dbManagement.getDomain(domain);
	}

	private static void processLocaleForNewUser(final String username, final Locale browserLocale)
	{
		// The check and the update run in one Hibernate transaction, so the language is written
		// only if none was set when checked.
		TransactionTemplate template = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
		template.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status)
			{
				// Jeśli użytkownik nie ma ustawionego języka, a język
				// przeglądarki jest obsługiwany, należy mu ten język ustawić
				// i dodać powiadomienie informacyjne
				if (browserLocale != null && AbstractI18N.isLocaleSupported(browserLocale) &&
						!hasLanguageSetting(username))
				{
					log.info("Brak ustawień języka dla użytkownika: " + username);
					// Stores the language first and then adds the notification that tells the user
					// about it.
					setUserLocale(username, browserLocale);
					notifyUserAboutLanguage(username);
					log.info("Ustawiono język \"" + browserLocale.getLanguage() + "\" użytkownikowi \"" + username + "\"");
				}
			}
		});
	}

	private static boolean hasLanguageSetting(String username)
	{
		// A null or empty LANGUAGE setting counts as no language set.
		UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
		String lang = userSettingsService.getSetting(username, UserSettingsService.UserSetting.LANGUAGE);
		return StringUtils.isNotEmpty(lang);
	}

	private static void setUserLocale(String username, Locale locale)
	{
		UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
		// Only the language code is stored; for example, a Locale for "de-AT" is saved as "de".
		userSettingsService.setUserSetting(username, UserSettingsService.UserSetting.LANGUAGE, locale.getLanguage());
	}

	private static void notifyUserAboutLanguage(String username)
	{
		Notification notification = new Notification();
		String languageTranslation = MessageHelper.getMessage("languageName");
		notification.setFailure(false);
		// The "languageName" message is inserted as the argument of the "newLanguageForUser"
		// message.
		notification.setMessage(MessageHelper.getMessage("newLanguageForUser", languageTranslation));
		notification.setSender("System");
		// The notification is addressed to this single user.
		NotificationReceiver receiver = new NotificationReceiver(NotificationReceiverType.USER, username);
		NotificationManager.add(notification, receiver);
	}

	private static UserAuthorizationResponse.UserAuthorizationResponseBuilder buildUserAuthorizationResponse(
			Authenticator authenticator, Boolean requireCaptcha, Map<String, Object> ldapError)
	{
		// The failure builder starts with license=true and the captcha flag computed by the
		// caller. Only the message and the LDAP code vary below.
		UserAuthorizationResponse.UserAuthorizationResponseBuilder uasr = UserAuthorizationResponse.builder().success(false)
				.license(true).requireCaptcha(requireCaptcha);
		LdapErrorCodes error;
		// LDAP details are used only when the authenticator is LDAP and its code is neither
		// UNKNOWN nor null. Otherwise the generic failure message is used.
		if (authenticator instanceof LdapAuthenticator && ((LdapAuthenticator)authenticator).getErrorCode() != LdapErrorCodes.UNKNOWN &&
				(error = ((LdapAuthenticator)authenticator).getErrorCode()) != null)
		{
			String rawErrorMessage = ((LdapAuthenticator) authenticator).getErrorMessage();
			String errorExplnation = MessageHelper.getMessage(error.getErrorMessage());

			ldapError.put("errorCode", error.toString());
			// Keeps the characters from index 1 up to, but not including, length minus 2. For a
			// 10-character message that is indices 1 through 7.
			ldapError.put("rawErrorMessage", rawErrorMessage.substring(1, rawErrorMessage.length() - 2));
			ldapError.put("errorExplanation", errorExplnation);

			// The client message joins the generic domain-server failure text with the translated
			// explanation for the code.
			uasr.ldapError(error.name()).msg(
					MessageHelper.getMessage("Nie_powiodla_sie_autoryzacja_w_serwerze_domenowym") + ". "
							+ MessageHelper.getMessage(error.getErrorMessage())
							+ ".");
		}
		else
			uasr.msg(MessageHelper.getMessage("Autoryzacja_zakonczona_niepomyslnie") + ".");

		return uasr;
	}

	private static void writeResponse(HttpServletResponse response, UserAuthorizationResponse responseObject) throws IOException
	{
		// Serializes the response with the shared mapper directly to the writer; content type and
		// encoding were set in authorizeUser.
		response.getWriter().write(mapper.writeValueAsString(responseObject));
	}

	private static boolean isLoginThroughLdap(Authenticator authenticator)
	{
		return authenticator instanceof LdapAuthenticator;
	}

	private static boolean willLdapPasswordExpireSoon(Authenticator authenticator)
	{
		// Casts without checking, so callers must test isLoginThroughLdap first, as the success
		// path does.
		LdapErrorCodes error = ((LdapAuthenticator)authenticator).getErrorCode();
		return error == LdapErrorCodes.LDAP_PASSWORD_EXPIRES_SOON;
	}

	private static boolean isLdapOverSsl(String domainId)
	{
		DomainService domainService = SpringContext.getBean(DomainService.class);
		// Expects domainId to be a numeric id. Returns true when the domain uses either LDAPS or
		// StartTLS.
		Domain domain = domainService.getDomain(Long.parseLong(domainId));
		return domain.isLdapOverSsl() || domain.isStartTLS();
	}
}
