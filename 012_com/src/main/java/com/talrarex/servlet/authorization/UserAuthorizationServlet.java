/*
 * Handles a login request for one tenant and answers with a JSON result. It first checks that the
 * client exists and its packages are in sync, sets the tenant, and checks the license and the
 * session limit. It then picks an authenticator: Shark for the internal domain, LDAP for any other
 * domain. For internal logins it runs captcha, blocked-user, password-policy and password-expiry
 * checks before authenticating, and keeps failed-login counters per user and per session. It also
 * sets the audit attributes on the request. On success it stores the browser language for users
 * who have none, inside a transaction, and notifies them.
 */
package com.talrarex.servlet.authorization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.database.notifications.Notification;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.LdapAuthenticator;
import com.talrarex.security.authentication.SharkAuthenticator;
import com.talrarex.util.notifications.NotificationManager;
import com.talrarex.util.notifications.NotificationReceiver;
import com.talrarex.util.notifications.NotificationReceiverType;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.administration.user.security.captcha.service.CaptchaService;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.administration.user.security.service.PasswordPolicyResolverService;
import com.valdador.pwfl.administration.user.security.service.SelfUnblockUserService;
import com.valdador.pwfl.administration.user.security.service.UserPasswordHistoryService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.NextSessionNotAllowedException;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.synchronization.xpdl.XpdlSynchronizationManager;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class UserAuthorizationServlet extends HttpServlet {

	private static final Logger log = LoggerFactory.getLogger(UserAuthorizationServlet.class);
	
	/**
	 * One mapper per servlet instance, shared by all requests through writeResponse.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	
	public UserAuthorizationServlet() {

	}

	/**
	 * GET goes through the same login flow as POST, so credentials may also arrive as query
	 * parameters.
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	/**
	 * Services are looked up per request from the Spring context or ServiceFactory. The early
	 * returns below end the flow right after writing a rejection. Any path that does not return
	 * falls through to the authenticator.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		UserPasswordHistoryService passwordHistoryService = (UserPasswordHistoryService)SpringContext.getBean(UserPasswordHistoryService.class);
		UserService userService = ServiceFactory.getUserService();
		CaptchaService captchaService = (CaptchaService)SpringContext.getBean(CaptchaService.class);
		PasswordPolicyResolverService passwordProfileResolver = (PasswordPolicyResolverService)SpringContext.getBean(PasswordPolicyResolverService.class);
		BlockedUserService blockedUserService = (BlockedUserService)SpringContext.getBean(BlockedUserService.class);
		SelfUnblockUserService selfUnblockUserService = (SelfUnblockUserService)SpringContext.getBean(SelfUnblockUserService.class);
		
		// Runs before any check, so the audit parameter is set even when the login is rejected or
		// an exception is thrown.
		resolveUserAgentAuditParam(request);
		
		HttpSession session = request.getSession();
		String sessionId = session.getId();
		
		String username = request.getParameter("username");
		String password = request.getParameter("password");
		String domain = request.getParameter("domainId");
		String customer = request.getParameter("customer");
		String captchaId = request.getParameter("captchaId");
		String captcha = request.getParameter("captcha");
		
		// A blank domainId or "plusworkflow" means an internal login; for example "corp" selects
		// LDAP. The Boolean is unboxed in each of the ifs below.
		Boolean isExternalDomain = !StringUtils.isBlank(domain) && !domain.equals("plusworkflow");
		// Stays equal to username for internal logins; for external ones it becomes
		// "domainName/username". It is the key for the captcha, blocking and settings calls.
		String fullUsername = username;
		
		try {
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			
			// An unknown customer gets a generic failure with license true; a client whose
			// packages are out of sync gets license false.
			if (Configuration.getInstance().isClientExist(customer)) {
				XpdlSynchronizationManager xpdlSynchronizationManager = (XpdlSynchronizationManager) SpringContext.getBean(XpdlSynchronizationManager.class);
				if (!xpdlSynchronizationManager.isClientOutOfSync(customer)) {
					// The tenant is set before the license check and every service call that
					// follows.
					TenancyContext.setTenant(customer);

					String licenseValidationMessage = LicenseVerificator.validateOnLogin();
					// Any non-empty message counts as a license error. The user "admin" is still
					// let through and, on success, receives license false together with the raw
					// message.
					boolean licenseValidationError = StringUtils.isNotEmpty(licenseValidationMessage);

					if (licenseValidationError && !username.equals("admin")) {
						String msg = MessageHelper.getMessage("Wystapil_problem_z_licencja_systemu") + ". "
								+ MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu") + ".";

						writeResponse(response, UserAuthorizationServletResponse.builder().success(false).license(false).msg(msg).build());
						log.warn("Wystąpił problem z licencją systemu: {}", licenseValidationMessage);
					} else {
						// The session limit is checked only once the license is valid or the user
						// is admin. The exception object is created only for its translated
						// message and is never thrown.
						if(LicenseVerificator.isNextSessionAllowed()) {
							Authenticator authenticator;
							// The authenticator is built here but does not run until the internal
							// checks below have had a chance to reject the request.
							if (!isExternalDomain) {
								WorkflowPrincipal principal = new WorkflowPrincipal(username, password);
								authenticator = new SharkAuthenticator(principal, session, AuthenticationInterceptor.LoginType.PLUSWORKFLOW);
							} else {
								// The domain row is looked up by domainId; its id and name go into
								// the principal and the full username.
								DomainTable domainTable = getDomainTable(domain);
								WorkflowPrincipal principal = new WorkflowPrincipal(username, password, domainTable.getId().toString(),
										domainTable.getDomainName());
								authenticator = new LdapAuthenticator(principal, session);
								fullUsername = domainTable.getDomainName() + "/" + fullUsername;
							}

							log.debug("fullUsername: " + fullUsername);
							// Captcha, blocking and password-policy checks apply only to internal
							// logins; LDAP logins go straight to authenticate.
							if (!isExternalDomain) {
								// There are two captcha triggers, checked in this order: the
								// session and then the username. A wrong captcha for the session
								// sets incorrectCaptcha true. For the username trigger, a missing
								// captchaId is rejected with incorrectCaptcha false.
								if (captchaService.requireCaptcha(session)) {
									log.debug("Captcha is required for current session");
									if (!captchaService.validateCaptcha(captchaId, captcha)) {
										log.warn("Captcha is invalid");
										writeResponse(response,
												UserAuthorizationServletResponse.builder()
														.success(false)
														.license(true)
														.incorrectCaptcha(true)
														.requireCaptcha(captchaService.requireCaptcha(session))
														.build());
										return;
									}
								} else if (captchaService.requireCaptcha(fullUsername)) {
									if (StringUtils.isEmpty(captchaId) || !captchaService.validateCaptcha(captchaId, captcha)) {
										log.debug("Captcha is required for {}", fullUsername);
										writeResponse(response,
												UserAuthorizationServletResponse.builder()
														.success(false)
														.license(true)
														.incorrectCaptcha(false)
														.requireCaptcha(captchaService.requireCaptcha(fullUsername))
														.build());
										return;
									}
								}

								// If the user is not found, all policy checks are skipped and the
								// authenticator still runs; that run decides the result.
								User user = userService.getUser(fullUsername, new String[]{"groups"});
								if (user != null) {
									// The profile is resolved before the block check because its
									// sendUnblockingEmail flag decides the unblock email.
									Optional<PasswordPolicyProfile> optionalProfile = passwordProfileResolver.getForUser(user);
									
									log.debug("Checking if user {} is blocked", fullUsername);
									// For a blocked user the response is written first. The
									// unblock email, when the profile asks for it or the user is
									// admin, is sent on a separate thread, so the request does not
									// wait. Errors from that thread are only logged.
									if (blockedUserService.isUserBlocked(user)) {
										log.warn("User {} is blocked", fullUsername);
										writeResponse(response,
												UserAuthorizationServletResponse.builder()
														.success(false)
														.license(true)
														.userBlocked(true)
														.requireCaptcha(
																captchaService.requireCaptcha(session) ||
																captchaService.requireCaptcha(fullUsername))
														.build());
										
										if((optionalProfile.isPresent() && optionalProfile.get().getSendUnblockingEmail()) || username.equals("admin")) {
											new Thread(() -> {
												try {
													selfUnblockUserService.sendSelfUnblockEmail(user);
												} catch (Exception ex) {
													log.error("Error while sending self unblock email to user " + username, ex);
												}
											}).start();
										}
										
										return;
									}
									
									// Without a resolved profile, the strength and expiry checks
									// are skipped.
									if (optionalProfile.isPresent()) {
										PasswordPolicyProfile passwordProfile = optionalProfile.get();
										
										// True when the stored password equals
										// userService.hashPassword of the submitted one. The
										// strength and expiry rejections below happen only when
										// this is true; a wrong password falls through to the
										// authenticator and is counted as a failure there.
										boolean passwordMatches = user.getPassword().equals(userService.hashPassword(password));
										if(passwordMatches) {
											log.debug("Checking requirements with current password for user {}", fullUsername);
											try {
												// The resolver signals an unmet requirement by
												// throwing IllegalArgumentException, which is caught
												// below.
												passwordProfileResolver.validatePasswordFulfillingRequirements(passwordProfile, password);
											} catch(IllegalArgumentException ex) {
												log.warn("Current password for user {} is not fulfilling password profile requirements", fullUsername);
												// Records in the session which account must change
												// its password; the login itself is not completed.
												session.setAttribute("changePasswordUser", fullUsername);
												writeResponse(response,
														UserAuthorizationServletResponse.builder()
																.success(false)
																.license(true)
																.weakPassword(true)
																.requireCaptcha(
																		captchaService.requireCaptcha(session) ||
																		captchaService.requireCaptcha(fullUsername))
																.build());
												return;
											}
										}
										
										log.debug("Checking password expiration for user {}", fullUsername);
										// The expiry check needs both a match and the profile, so
										// for example an expired but mistyped password is answered
										// as a plain authentication failure.
										if (passwordMatches && passwordHistoryService.hasExpiredPassword(passwordProfile, user)) {
											log.warn("User {} has expired password", username);
											session.setAttribute("changePasswordUser", fullUsername);
											writeResponse(response,
													UserAuthorizationServletResponse.builder()
															.success(false)
															.license(true)
															.expiredPassword(true)
															.requireCaptcha(
																	captchaService.requireCaptcha(session) ||
																	captchaService.requireCaptcha(fullUsername))
											.build());
											return;
										}
									}
								} else {
									log.warn("User {} not found", fullUsername);
								}
							}

							// The session is passed to each authenticator when it is built.
							if (authenticator.authenticate()) {
								if (!isExternalDomain) {
									// Success clears the failure counters for internal logins:
									// blocking by username, and captcha by session id and
									// username.
									blockedUserService.invalidateFailedLogins(fullUsername);
									captchaService.invalidateFailedLogins(sessionId, fullUsername);
								}
								if (licenseValidationError && username.equals("admin")) {
									writeResponse(response, UserAuthorizationServletResponse.builder().success(true).license(false).msg(licenseValidationMessage).build());
								} else {
									writeResponse(response, UserAuthorizationServletResponse.builder().success(true).license(true).build());
								}
								log.info("Uwierzytelnienie użytkownika: " + username + " w domenie: " + domain + " powiodło się.");
								// A failure while setting the language is logged and swallowed, so
								// the success response already written stands.
								try {
									processLocaleForNewUser(fullUsername, AbstractI18N.getFromBrowserSettings(request));
								} catch (Exception e) {
									log.error("Nie można ustawić języka użytkownikowi: " + fullUsername, e);
								}
								// This attribute is set only on this success path.
								request.setAttribute("auditSuccess", true);
							} else {
								// Stays false for external domains, which neither count failures
								// nor ask for a captcha.
								Boolean requireCaptcha = false;
								if (!isExternalDomain) {
									blockedUserService.registerFailedLoginAttempt(fullUsername);
									captchaService.registerFailedLoginAttempt(sessionId, fullUsername);
									// Recomputed after the failure is registered, so the client
									// learns whether its next attempt needs a captcha.
									requireCaptcha = captchaService.requireCaptcha(session) || captchaService.requireCaptcha(fullUsername);
								}
								writeResponse(response,
										UserAuthorizationServletResponse.builder().success(false).license(true).msg(
										MessageHelper.getMessage("Autoryzacja_zakonczona_niepomyslnie") + ".").requireCaptcha(requireCaptcha).build());
								log.warn("Uwierzytelnienie użytkownika: " + username + " w domenie: " + domain + " nie powiodło się.");
							}
						} else {
							NextSessionNotAllowedException exception = new NextSessionNotAllowedException();
							writeResponse(response, UserAuthorizationServletResponse.builder().success(false).license(false).msg(exception.getMessageTranslated()).build());
							log.warn("Limit zalogowanych użytkowników wykorzystany.");
						}
					}
				} else {
					String msg = "Nie można się zalogować, gdyż klient ma rozsynchronizowane pakiety. Skontaktuj się z administratorem.";
					// Written directly as a string, not through writeResponse and the mapper.
					response.getWriter().write("{success:false, license:false, msg: \"" + msg + "\" }");
					log.warn("Klient '" + customer + "' nie ma zsynchronizowanych pakietów. Logowanie zablokowane.");
				}
			} else {
				String msg = MessageHelper.getMessage("Autoryzacja_zakonczona_niepomyslnie") + ".";
				response.getWriter().write("{success:false, license:true, msg: \"" + msg + "\" }");
				log.warn("Nastąpiła próba zalogowania na nieistniejącego klienta.");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			writeResponse(response, UserAuthorizationServletResponse.builder()
					.success(false)
					.requireCaptcha(captchaService.requireCaptcha(session))
					.msg(MessageHelper.getMessage("Nieznany_blad"))
					.build());
		}
	}

	private void resolveUserAgentAuditParam(HttpServletRequest request) {
		String rawUserAgent = request.getHeader("User-Agent");
		Map<String, String> params = new HashMap<>();
		params.put("useragent", rawUserAgent);
		try {
			UserAgent userAgent = UserAgent.parseUserAgentString(rawUserAgent);
			Browser browser = userAgent.getBrowser();
			Version browserVersion = userAgent.getBrowserVersion();
			OperatingSystem operatingSystem = userAgent.getOperatingSystem();
			params.put("browser", browser.getName());
			params.put("browserVersion", browserVersion.getVersion());
			params.put("operatingSystem", operatingSystem.getName());
		} catch (Exception ex) {
			log.warn("Cannot parse User-Agent", ex);
		}
		String extraParams = params.entrySet().stream()
				.map(e -> e.getKey() + "=" + e.getValue())
				.collect(Collectors.joining("@AUDIT_PARAM@"));
		request.setAttribute("auditExtraParam", extraParams);
}

	/**
	 * Creates a new DBManagement on each call and returns the domain found for the given domainId.
	 */
	private DomainTable getDomainTable(String domain) {
		DBManagement dbManagement = new DBManagement();
		DomainTable domainTable = dbManagement.getDomain(domain);
		return domainTable;
	}

	/**
	 * Runs in a Hibernate transaction. It sets the language only when the browser locale is
	 * non-null and supported and the user has no language setting yet, so an existing choice is
	 * never overwritten. After setting it, the user is sent a notification.
	 */
	private void processLocaleForNewUser(final String username, final Locale browserLocale) {
		TransactionTemplate template = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
		template.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				if (browserLocale != null && AbstractI18N.isLocaleSupported(browserLocale)
						&& !hasLanguageSetting(username)) {
					log.debug("Brak ustawień języka dla użytkownika: " + username);
					setUserLocale(username, browserLocale);
					notifyUserAboutLanguage(username, browserLocale);
					log.debug("Ustawiono język \"" + browserLocale.getLanguage() + "\" użytkownikowi \""
							+ username + "\"");
				}
			}
		});
	}

	private boolean hasLanguageSetting(String username) {
		UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
		String lang = userSettingsService.getSetting(username, UserSettingsService.UserSetting.LANGUAGE);
		// A null or empty stored value counts as no setting.
		return StringUtils.isNotEmpty(lang);
	}

	private void setUserLocale(String username, Locale locale) {
		UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
		// Only the language code is stored; for example the locale pl_PL stores "pl".
		userSettingsService.setUserSetting(username, UserSettingsService.UserSetting.LANGUAGE, locale.getLanguage());
	}

	/**
	 * Builds a non-failure notification from the "newLanguageForUser" message, filled with the
	 * "languageName" message, and sends it from "System" to the user by username.
	 */
	private void notifyUserAboutLanguage(String username, Locale locale) {
		Notification notification = new Notification();
		String languageTranslation = MessageHelper.getMessage("languageName");
		notification.setFailure(false);
		notification.setMessage(MessageHelper.getMessage("newLanguageForUser", new Object[] { languageTranslation }));
		notification.setSender("System");
		NotificationReceiver receiver = new NotificationReceiver(NotificationReceiverType.USER, username);
		NotificationManager.add(notification, receiver);
	}
	
	/**
	 * Serializes the built response object with the shared mapper. The content type and encoding
	 * were already set at the start of doPost.
	 */
	private void writeResponse(HttpServletResponse response, UserAuthorizationServletResponse responseObject) throws JsonProcessingException, IOException {
		response.getWriter().write(mapper.writeValueAsString(responseObject));
	}
}
