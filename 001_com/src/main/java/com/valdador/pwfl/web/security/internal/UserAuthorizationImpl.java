/*
 * Authenticates a user name and password, optionally within a domain, and returns a
 * UserAuthorizationResult. All public overloads funnel into one private method. That method first
 * checks the license and the session limit, which return a result instead of throwing. For the
 * default domain (null domainId) it then runs captcha, user, maintenance, SSO, block and
 * password-policy checks, each of which throws a specific exception. Only after those checks does
 * it run the authenticator. Success registers the session and clears failed-login counters.
 * Failure records a failed attempt and throws UserAuthorizationException.
 */
package com.valdador.pwfl.web.security.internal;

import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AbstractAuthenticator;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.AuthenticatorFactory;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.administration.user.security.captcha.service.CaptchaService;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.administration.user.security.service.PasswordPolicyResolverService;
import com.valdador.pwfl.administration.user.security.service.SelfUnblockUserService;
import com.valdador.pwfl.administration.user.security.service.UserPasswordHistoryService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.NextSessionNotAllowedException;
import com.valdador.pwfl.maintenance.MaintenanceMode;
import com.valdador.pwfl.web.security.UserAuthorization;
import com.valdador.pwfl.web.security.UserAuthorizationResult;
import com.valdador.pwfl.web.security.exception.BlockedUserException;
import com.valdador.pwfl.web.security.exception.CaptchaRequiredException;
import com.valdador.pwfl.web.security.exception.ChangePasswordRequiredException;
import com.valdador.pwfl.web.security.exception.PasswordExpiredException;
import com.valdador.pwfl.web.security.exception.PasswordProfileRequirementsException;
import com.valdador.pwfl.web.security.exception.UserAuthorizationException;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @see UserAuthorization
 * 
 */
@Component
@Slf4j
public class UserAuthorizationImpl implements UserAuthorization {

    @Autowired
    private UserService userService;

    @Autowired
    private DomainService ds;

    @Autowired
    private CaptchaService captchaService;

    @Autowired
    private BlockedUserService blockedUserService;

    @Autowired
    private PasswordPolicyResolverService passwordProfileResolver;

    @Autowired
    private SelfUnblockUserService selfUnblockUserService;

    @Autowired
    private UserPasswordHistoryService passwordHistoryService;

    /**
     * Passing a null domainId selects the default domain, which is the only case where the
     * captcha, block and password-policy checks run.
     */
    @Override
    public String authorizeUser(String userName, String password, HttpSession session) {
        return authorizeUser(userName, password, null, session);
    }

    @Override
    public String authorizeUser(String userName, String password, Long domainId, HttpSession session) {
        return authorizeUser(userName, password, domainId, session, false);
    }

    /**
     * Returns only the user id from the full result, with isMobile set to false.
     */
    @Override
    public String authorizeUser(String userName, String password, Long domainId, HttpSession session, boolean rest) {
        return authorizeUserWithMetaResult(userName, password, domainId, session, rest, false).getUserId();
    }


    @Override
    public UserAuthorizationResult authorizeUserWithMetaResult(String userName, String password, Long domainId, HttpSession session, boolean rest,
                                                               boolean isMobile) {
        return (authorizeUserWithMetaResult(userName, password, domainId, session, null, null, rest, isMobile));
    }

    @Override
    public UserAuthorizationResult authorizeUserWithMetaResult(String userName, String password, Long domainId, HttpServletRequest request,
                                                               HttpServletResponse response, boolean rest, boolean isMobile) {
        // In this request-based variant the session is taken from the request, and the
        // request/response pair is later used to register the authenticated session.
        return (authorizeUserWithMetaResult(userName, password, domainId, null, request, response, rest, isMobile));
    }

    private UserAuthorizationResult authorizeUserWithMetaResult(String userName, String password, Long domainId, HttpSession session,
                                                                HttpServletRequest request, HttpServletResponse response, boolean rest,
                                                                boolean isMobile) {

        // For a default-domain login the id is the plain user name; otherwise it is prefixed with
        // the domain name.
        String userId = getUserId(userName, domainId);

        // At least one of session or request is required, and each public overload passes exactly
        // one of them as null.
        if (session == null && request == null)
            throw new IllegalArgumentException(MessageHelper.getMessage("Wymagany_parametr_sesji_lub_zapytania"));

        // Ensures that session is non-null from here on, because the captcha checks and the
        // attribute writes below use it.
        if (request != null) {
            session = request.getSession();
        }

        // Check license
        String licenseValidationMessage = LicenseVerificator.validateOnLogin();
        // A non-empty validation message means the license check failed.
        boolean licenseValidationError = StringUtils.isNotEmpty(licenseValidationMessage);

        // Only the exact id "admin" bypasses a license problem. Domain users carry a "name/"
        // prefix, so they never match.
        if (licenseValidationError && !userId.equals("admin")) {
            String msg = MessageHelper.getMessage("Wystapil_problem_z_licencja_systemu") + ". "
                    + MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu") + ".";
            log.warn("Wystąpił problem z licencją systemu: {}", licenseValidationMessage);
            // The license failure is returned, not thrown, so no failed-login counter changes.
            return new UserAuthorizationResult(msg, null);
        }

        // The session limit applies to every user, admin included.
        if (!LicenseVerificator.isNextSessionAllowed()) {
            NextSessionNotAllowedException exception = new NextSessionNotAllowedException();
            log.info(exception.getMessageTranslated());
            log.warn("Limit zalogowanych użytkowników wykorzystany.");
            return new UserAuthorizationResult(exception.getMessageTranslated(), null);
        }

        WorkflowPrincipal principal;
        // A default-domain principal holds only the credentials, while a domain principal also
        // holds the domain id as text and the domain name.
        if (domainId == null) {
            principal = new WorkflowPrincipal(userName, password);
        } else {
            Domain domain = ds.getDomain(domainId);
            principal = new WorkflowPrincipal(userName, password, domain.getId().toString(), domain.getDomainName());
        }
        principal.setMobile(isMobile);

        // The authenticator is created here, but authenticate() runs only after the pre-checks
        // below pass.
        Authenticator authenticator = AuthenticatorFactory.getAuthenticator(principal, session);

        // These stay null and false for domain logins, so the result then reports no MFA
        // requirement.
        PasswordPolicyProfile passwordProfile = null;
        boolean useMfa = false;
        // Captcha and failed logins check is only for default domain
        if (domainId == null) {
            // The session-level captcha requirement is checked first, then the per-user
            // requirement.
            if (captchaService.requireCaptcha(session)) {
                String msg = "Captcha is required for current session";
                log.info(msg);
                throw new CaptchaRequiredException(msg);
            }
            if (captchaService.requireCaptcha(userId)) {
                String msg = "Captcha is required for user " + userId;
                log.info(msg);
                throw new CaptchaRequiredException(msg);
            }

            User user = userService.getUser(userId, "groups");
            // Throws before authentication without recording a failed attempt.
            if (user == null) { // User not found
                log.warn("User {} not found", userId);
                throw new UserAuthorizationException();
            }

            useMfa = user.isUseMfa();

            if (MaintenanceMode.isActive()) {
                // During maintenance only administrators get past this point.
                boolean isAdmin = Authorization.checkIsUserAdmin(user.getUserName());
                if (!isAdmin) {
                    log.info("Login blocked for user {} during maintenance mode", user.getUserName());
                    throw new UserAuthorizationException("System is undergoing maintenance");
                }
            }

            // SSO-only users get the same generic exception as an unknown user.
            if (user.isOnlySsoLogin()) {
                log.error("User " + user.getUserName() + " can only log in using SSO login");
                throw new UserAuthorizationException();
            }

            Optional<PasswordPolicyProfile> optionalProfile = passwordProfileResolver.getForUser(user);

            log.info("Checking if user {} is blocked", userId);
            // The block check runs before any password comparison, so a blocked user is refused
            // even with the correct password.
            if (blockedUserService.isUserBlocked(user)) {
                String msg = "User " + userId + " is blocked";
                log.warn(msg);
                // The unblock email goes out when the profile enables it, and always for "admin"
                // even without a profile. It runs on its own thread, so a send error is only
                // logged and the BlockedUserException is thrown at once.
                if (optionalProfile.map(PasswordPolicyProfile::isSendUnblockingEmail).orElse(false) || "admin"
                            .equals(userId)) {
                    new Thread(() -> {
                        try {
                            selfUnblockUserService.sendSelfUnblockEmail(user);
                        } catch (Exception ex) {
                            log.error("Error while sending self unblock email to user " + userId, ex);
                        }
                    }).start();
                }
                throw new BlockedUserException(msg);
            }

            if (optionalProfile.isPresent()) {
                passwordProfile = optionalProfile.get();
                // The first-login and strength checks run only when the submitted password hashes
                // to the stored value. A wrong password skips them and fails later in
                // authenticate().
                if (user.getPassword().equals(userService.hashPassword(password))) {
                    // An empty password history counts as a first login, but a change is forced
                    // only if the profile sets forcePassChange.
                    if (!passwordHistoryService.findLast(user.getObjectId()).isPresent() && passwordProfile.isForcePassChange()) { // first ever login
                        String msg = "This is the first login for the user " + userId
                                + ". The password must be changed when logging in for the first time";
                        log.warn(msg);
                        // The changePasswordUser session attribute names the user who must change
                        // the password. It is set the same way on every change-required path.
                        session.setAttribute("changePasswordUser", userId);
                        throw new ChangePasswordRequiredException(msg);
                    }

                    log.info("Checking requirements with current password for user {}", userId);
                    try {
                        // The validator signals unmet requirements with IllegalArgumentException.
                        // Here that means a correct password that no longer meets the profile
                        // rules.
                        passwordProfileResolver.validatePasswordFulfillingRequirements(passwordProfile, password);
                    } catch (IllegalArgumentException ex) {
                        String msg = "Current password for user " + userId + " is not fulfilling password profile requirements";
                        log.warn(msg);
                        session.setAttribute("changePasswordUser", userId);
                        throw new PasswordProfileRequirementsException(msg);
                    }
                }

                log.info("Checking password expiration for user {}", userId);
                // Expiration is checked whether or not the password matched.
                if (passwordHistoryService.hasExpiredPassword(passwordProfile, user)) {
                    String msg = "User " + userId + " has expired password";
                    log.warn(msg);
                    session.setAttribute("changePasswordUser", userId);
                    throw new PasswordExpiredException(msg);
                }
            }
        }
        AbstractAuthenticator.InternalAuthenticationResult authenticationResult = authenticator.authenticate();

        if (authenticationResult.authenticated()) {
            // Registrate in session.
            if (request != null) {
                // registrateInSession returns the session used from here on, so session.getId()
                // below refers to the registered session.
                session = (HttpSession) authenticationResult.registrateInSession(request,
                        response);
            } else {
                session = (HttpSession) authenticationResult.registrateInSession();
            }
            if (domainId == null) {
                // Success resets both the blocking and the captcha failure counters, for the
                // default domain only.
                blockedUserService.invalidateFailedLogins(userId);
                captchaService.invalidateFailedLogins(session.getId(), userId, rest);
            }
            log.info("Uwierzytelnienie użytkownika: " + userName + " w domenie: " + domainId + " powiodło się.");

            // requireMFA comes from the password profile and useMfa from the user's own flag. The
            // result reports them separately.
            boolean requireMFA = passwordProfile != null
                    && passwordProfile.isRequireMFA(); // use mfa on every use that have set requireMFA in password profile
            return new UserAuthorizationResult(userId, authenticationResult.getAuthenticationMethod(), requireMFA, null, useMfa);
        } else {
            if (domainId == null) {
                // A failure is recorded against the user id and the pre-authentication session id,
                // feeding the block and captcha checks above.
                blockedUserService.registerFailedLoginAttempt(userId);
                captchaService.registerFailedLoginAttempt(session.getId(), userId, rest);
            }
            log.warn("Uwierzytelnienie użytkownika: " + userName + " w domenie: " + domainId + " nie powiodło się.");
        }
        // Reached only when authentication fails, with the authentication method passed as the
        // login type.
        throw new UserAuthorizationException(authenticationResult.getAuthenticationMethod());
    }

    /**
     * For example, "jdoe" with a null domainId gives "jdoe", and with a domain named "CORP" it
     * gives "CORP/jdoe".
     */
    public String getUserId(String userName, Long domainId) {
        String userId;
        if (domainId == null)
            userId = userName;
        else {
            Domain domain = ds.getDomain(domainId);
            userId = domain.getDomainName() + "/" + userName;
        }
        return userId;
    }

}
