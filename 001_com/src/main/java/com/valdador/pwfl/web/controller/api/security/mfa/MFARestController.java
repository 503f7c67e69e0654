/*
 * Serves the MFA endpoints under /mfa: it prepares email or TOTP setup, sends and resends email
 * codes, draws a QR code for a TOTP secret, checks six-digit codes and saves the chosen method on
 * the user. The steps share state through session attributes. A prepare endpoint stores
 * TEMP_MFA_METHOD, plus TEMP_TOTP_SECRET for TOTP. Validation checks the code against that
 * temporary method and secret and sets MFA_SETUP_VERIFIED, which user/configure requires before it
 * saves the method and clears the setup keys. Without a temporary method, validation uses the
 * user's stored method and sets MFA_VERIFIED. Each failed code counts toward blocking, and a
 * blocked user's sessions are invalidated.
 */
package com.valdador.pwfl.web.controller.api.security.mfa;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.authorization.mfa.MFAMethod;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.administration.user.security.mfa.email.MFAEmailCodeCache;
import com.valdador.pwfl.administration.user.security.mfa.email.MFAEmailService;
import com.valdador.pwfl.administration.user.security.mfa.totp.TotpService;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.administration.user.security.service.PasswordPolicyResolverService;
import com.valdador.pwfl.administration.user.security.service.SelfUnblockUserService;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.SessionManagerBean;
import com.valdador.pwfl.web.security.exception.BlockedUserException;
import com.valdador.pwfl.web.support.ajax.ResponseMessageLevel;
import com.valdador.pwfl.web.support.ajax.RestResponse;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.util.SessionUtils;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for MFA operations.
 * Handles 2FA code validation, method configuration, and MFA management.
 */
@Slf4j
@RestController
@RequestMapping(value = "/mfa")
@RequiredArgsConstructor
public class MFARestController {

    /**
     * Set to true by a successful setup-mode validation. The configure endpoint requires it. Both
     * prepare endpoints and a successful configure remove it, so each new setup must verify a code
     * again.
     */
    private static final String MFA_SETUP_VERIFIED = "MFA_SETUP_VERIFIED";
    /**
     * Set by a successful validation outside setup mode and by a successful configure. Configure
     * requires it before replacing a method that already exists, and the QR endpoint requires it
     * before drawing the stored secret.
     */
    private static final String MFA_VERIFIED = "MFA_VERIFIED";
    /**
     * Removed whenever MFA_VERIFIED is set. Set to the current epoch milliseconds when an email
     * code is resent outside setup mode.
     */
    private static final String MFA_VERIFIED_TIMESTAMP = "MFA_VERIFIED_TIMESTAMP";
    /**
     * Holds the secret from totp/prepare until configure copies it into the user's MFA secret.
     * Until then it is read by TOTP validation and by the QR endpoint.
     */
    private static final String SESSION_TEMP_TOTP_SECRET = "TEMP_TOTP_SECRET";
    /**
     * Holds an MFAMethod name. Its mere presence puts validate, email/code and email/resend into
     * setup mode, whatever method the user already has.
     */
    private static final String SESSION_TEMP_MFA_METHOD = "TEMP_MFA_METHOD";
    /**
     * Upper bound on the QR image side in pixels. For example, size=5000 is drawn at 1000x1000.
     */
    private static final int MAX_QR_CODE_SIZE = 1000;

    /**
     * Keeps the pending email code per username. A null lookup means no code was generated or it
     * has expired.
     */
    private final MFAEmailCodeCache mfaEmailCodeCache;
    private final UserFinder userFinder;
    private final TotpService totpService;
    private final UserInfoCache userInfoCache;
    private final MFAEmailService mfaEmailService;
    private final UserService userService;
    private final MessageHelperBean messageHelper;
    /**
     * Counts failed code attempts and decides whether the user is blocked.
     */
    private final BlockedUserService blockedUserService;
    /**
     * Sends the self-unblock email once a user becomes blocked.
     */
    private final SelfUnblockUserService selfUnblockUserService;
    private final PasswordPolicyResolverService passwordProfileResolver;
    /**
     * Used only to invalidate the sessions of a user who becomes blocked.
     */
    private final SessionManagerBean sessionManager;


    // ============================================
    // PUBLIC ENDPOINTS - 2FA Validation
    // ============================================

    /**
     * Validates 2FA authentication code.
     * Supports both EMAIL and TOTP methods.
     *
     * @param validate2faCodeDto DTO containing the code to validate
     * @return RestResult with validation result
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("validate")
    public RestResult validate2faCode(@RequestBody Validate2faCodeDto validate2faCodeDto,
                                       HttpServletRequest request,
                                       HttpServletResponse response) {
        // The username comes from the logged-in security context, never from the request body.
        String username = SessionUtils.getLoggedUserName();

        // Rejects with 401 before any audit entry or failed-attempt count, because there is no
        // user to charge the attempt to.
        if (StringUtils.isBlank(username)) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return new RestResult(false,
                messageHelper.getMessage("Uzytkownik_nie_jest_zalogowany"));
        }

        // The audit record starts as a failure. Only the success path inside
        // validate2faCodeInternal switches it to success, and each early return there logs it as
        // it stands.
        ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
            .type(AuditTypes.AUDIT_VERIFY_MFA)
            .username(StringUtils.isNotBlank(username) ? username : ManualAuditBuilder.UNKNOWN)
            .ipAddress(StringUtils.defaultIfEmpty(request.getRemoteAddr(), ManualAuditBuilder.UNKNOWN))
            .success(false);

        try {
            // The builder is passed down so the internal method can log exactly one audit entry
            // for each outcome it returns.
            RestResult validationResult = validate2faCodeInternal(validate2faCodeDto, request, auditBuilder);

            // Manage blocking: clear failed attempts on success, register error on failure
            if (validationResult.isSuccess()) {
                // A correct code resets the failed-attempt count. For example, two wrong codes
                // followed by a right one leave the user with no recorded failures.
                blockedUserService.invalidateFailedLogins(username);
            } else {
                // Register failed attempt
                blockedUserService.registerFailedLoginAttempt(username);

                // Load user to check block
                User user = userService.getUser(username, "groups");
                // The profile may be empty. In that case only the username "admin" triggers the
                // unblock email below.
                Optional<PasswordPolicyProfile> optionalProfile = passwordProfileResolver.getForUser(user);

                // Checked after the failed attempt is registered, so the attempt that reaches the
                // limit blocks the user at once.
                if (blockedUserService.isUserBlocked(user)) {
                    // This message is logged and carried by the exception. The client receives the
                    // localized message from the catch below instead.
                    String msg = "User " + username + " is blocked";
                    log.warn(msg);

                    // Send unblock email asynchronously (if enabled)
                    if ((optionalProfile.isPresent() && optionalProfile.get().isSendUnblockingEmail())
                        || "admin".equals(username)) {
                        // The email is sent on a separate thread so the response does not wait for
                        // mail delivery. A failure there is only logged and cannot change the
                        // response.
                        new Thread(() -> {
                            try {
                                selfUnblockUserService.sendSelfUnblockEmail(user);
                            } catch (Exception ex) {
                                log.error("Error while sending self unblock email to user " + username, ex);
                            }
                        }).start();
                    }

                    // Thrown inside the try so that the BlockedUserException handler below turns
                    // it into a 403 and a session invalidation. The audit entry for this attempt
                    // was already logged by the internal method.
                    throw new BlockedUserException(msg);
                }
            }

            return validationResult;

        } catch (BlockedUserException e) {
            // Answers with 403 and invalidates the user's sessions, so the client must log in
            // again after being unblocked.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            sessionManager.invalidateSession(username, true);
            return new RestResult(false, messageHelper.getMessage("Uzytkownik_jest_zablokowany"));

        } catch (Exception ex) {
            // Any other exception, whether from validation or from the blocking bookkeeping, ends
            // here. When it comes from validation, no failed attempt is registered.
            log.error("Error validating 2FA code", ex);
            // Logs the audit record as a failure. The builder was created with success(false) and
            // only reaches true at the very end of a successful validation.
            auditBuilder.build().log();
            return new RestResult(false,
                messageHelper.getMessage("MFA_Error_verifying_code"));
        }
    }

    /**
     * Internal validation logic.
     * Validates 2FA code based on the setup-mode method or the user's configured method.
     */
    private RestResult validate2faCodeInternal(Validate2faCodeDto validate2faCodeDto,
                                               HttpServletRequest request,
                                               ManualAuditBuilder auditBuilder) throws Exception {
        // The username is read from the security context again rather than passed in, so the
        // format check below repeats the blank-username test.
        String username = SessionUtils.getLoggedUserName();

        // The format is checked before any user lookup or cache access, so malformed input never
        // reaches the code stores.
        Optional<RestResult> inputValidationError = validateUserAndCodeFormat(
            username, validate2faCodeDto.code(), auditBuilder);
        if (inputValidationError.isPresent()) {
            auditBuilder.build().log();
            return inputValidationError.get();
        }

        User user = userFinder.findByUserName(username);
        // getSession(false) never creates a session. Without one, setup mode is impossible and no
        // verified flag can be stored.
        HttpSession session = request.getSession(false);

        String tempMfaMethod = session != null
            ? (String) session.getAttribute(SESSION_TEMP_MFA_METHOD)
            : null;
        // Setup mode depends only on TEMP_MFA_METHOD being present in the session, even if the
        // user already has a configured method.
        boolean isSetupMode = tempMfaMethod != null;

        // Fails on an unknown method name in the session, or, outside setup mode, when the user
        // has no method configured.
        Optional<RestResult> mfaMethodError = resolveMfaMethod(tempMfaMethod, user, isSetupMode);
        if (mfaMethodError.isPresent()) {
            auditBuilder.build().log();
            return mfaMethodError.get();
        }

        // valueOf cannot throw here because resolveMfaMethod already parsed the same string.
        MFAMethod mfaMethod = isSetupMode
            ? MFAMethod.valueOf(tempMfaMethod)
            : user.getMfaMethod();

        Map<String, Object> auditParams = new HashMap<>();
        // These parameters are attached to the audit entry only on success. Failure entries carry
        // none.
        auditParams.put("MFA_METHOD", mfaMethod.name());

        // EMAIL checks the cached code. Every other method value goes down the TOTP path.
        CodeValidationResult codeResult = (mfaMethod == MFAMethod.EMAIL)
            ? validateEmailCode(username, validate2faCodeDto.code())
            : validateTotpCode(validate2faCodeDto.code(), user, session, isSetupMode);

        // A non-null errorResult means there was nothing to compare against, such as an expired
        // email code or a missing temporary secret. That case is reported separately from a wrong
        // code.
        if (codeResult.errorResult() != null) {
            auditBuilder.build().log();
            return codeResult.errorResult();
        }

        // A wrong code is reported with its own message, separate from the format and missing-code
        // errors above.
        if (!codeResult.valid()) {
            auditBuilder.build().log();
            return new RestResult(false,
                messageHelper.getMessage("MFA_Invalid_authentication_code"));
        }

        log.info("2FA code validated successfully for user: {} using method: {} (setup mode: {})",
            username, mfaMethod, isSetupMode);

        // Records the outcome in the session before the success audit, so later requests in the
        // same session see the flag.
        markMfaVerifiedInSession(session, isSetupMode, username);

        auditBuilder.params(auditParams).success(true).build().log();

        return new RestResult(true,
            messageHelper.getMessage("MFA_Code_verified_successfully"));
    }

    /**
     * Validates that the user is logged in and the code has valid format (6 digits).
     *
     * @return empty Optional if valid, Optional with error result if invalid
     */
    private Optional<RestResult> validateUserAndCodeFormat(String username,
                                                            String code,
                                                            ManualAuditBuilder auditBuilder) {
        if (StringUtils.isBlank(username)) {
            return Optional.of(new RestResult(false,
                messageHelper.getMessage("Uzytkownik_nie_jest_zalogowany")));
        }

        // The code must be exactly six ASCII digits after the DTO's trimming. For example, "
        // 012345 " becomes "012345" and passes, while "12a456" and "1234567" fail.
        if (StringUtils.isBlank(code) || code.length() != 6 || !code.matches("\\d{6}")) {
            return Optional.of(new RestResult(false,
                messageHelper.getMessage("MFA_Invalid_code_format")));
        }

        return Optional.empty();
    }

    /**
     * Resolves the effective MFA method based on setup/configured mode.
     * In setup mode, validates the session-stored method.
     * In configured mode, checks the user has a configured method.
     *
     * @return empty Optional if method is valid, Optional with error result if invalid
     */
    private Optional<RestResult> resolveMfaMethod(String tempMfaMethod, User user, boolean isSetupMode) {
        // In setup mode the session value must name an MFAMethod constant. The user's configured
        // method is not consulted at all.
        if (isSetupMode) {
            try {
                MFAMethod.valueOf(tempMfaMethod);
                return Optional.empty();
            } catch (IllegalArgumentException ex) {
                // Reached when the session holds a string that is not an MFAMethod name.
                return Optional.of(new RestResult(false,
                    messageHelper.getMessage("MFA_Invalid_mfa_method_in_session")));
            }
        }

        // Outside setup mode, a user with no method cannot verify a code at all.
        if (user.getMfaMethod() == null) {
            return Optional.of(new RestResult(false,
                messageHelper.getMessage("MFA_User_has_no_mfa_method")));
        }

        return Optional.empty();
    }

    /**
     * Validates an EMAIL OTP code against the server-side cache.
     * Invalidates the code on successful validation.
     */
    private CodeValidationResult validateEmailCode(String username, String code) {
        // The cached code is stored per username and read by username. It is filled by
        // MFAEmailService when an email is sent.
        String cachedCode = mfaEmailCodeCache.getCodeForUser(username);

        if (cachedCode == null) {
            // Having no cached code is reported as expired or never generated, not as a wrong
            // code.
            return new CodeValidationResult(new RestResult(false,
                messageHelper.getMessage("MFA_Code_expired_or_not_generated")), false);
        }

        // An exact string match against the trimmed input.
        boolean valid = cachedCode.equals(code);

        if (valid) {
            // The code is removed only when it matches. A wrong guess leaves the same code usable
            // for further attempts until it expires or is replaced.
            mfaEmailCodeCache.invalidateCode(username);
        }

        return new CodeValidationResult(null, valid);
    }

    /**
     * Validates a TOTP code. In setup mode uses the temporary secret from session,
     * otherwise uses the user's stored secret.
     */
    private CodeValidationResult validateTotpCode(String code, User user,
                                                   HttpSession session, boolean isSetupMode) throws Exception {
        // In setup mode the secret comes from the session, because it is not saved on the user
        // until configure runs.
        if (isSetupMode) {
            String tempSecret = session != null
                ? (String) session.getAttribute(SESSION_TEMP_TOTP_SECRET)
                : null;

            // Covers both a missing session and a session without the temporary secret, for
            // example when the temporary method is TOTP but the secret was removed.
            if (StringUtils.isBlank(tempSecret)) {
                return new CodeValidationResult(new RestResult(false,
                    messageHelper.getMessage("MFA_Temp_totp_secret_not_found")), false);
            }

            // The temporary secret is the value produced by generateSecretEncrypted and is passed
            // to TotpService as is.
            return new CodeValidationResult(null, totpService.validateCode(code, tempSecret));
        } else {
            // Outside setup mode, TotpService checks the code against the user's own stored
            // secret.
            return new CodeValidationResult(null, totpService.validateCodeForUser(code, user));
        }
    }

    /**
     * Marks MFA as verified in the session.
     * In setup mode, sets MFA_SETUP_VERIFIED; otherwise sets MFA_VERIFIED and clears its timestamp.
     */
    private void markMfaVerifiedInSession(HttpSession session, boolean isSetupMode, String username) {
        // Without a session, the validation still returns success, but nothing is recorded that
        // configure or the QR endpoint could later see.
        if (session == null) {
            return;
        }

        if (isSetupMode) {
            // Only the setup flag is set here. MFA_VERIFIED stays as it was until configure
            // succeeds.
            session.setAttribute(MFA_SETUP_VERIFIED, true);
        } else {
            session.setAttribute(MFA_VERIFIED, true);
            // The timestamp is dropped once the session is fully verified.
            session.removeAttribute(MFA_VERIFIED_TIMESTAMP);
        }

        log.debug("2FA verification marked as completed in session for user: {} (setup mode: {})",
            username, isSetupMode);
    }

    // ============================================
    // PUBLIC ENDPOINTS - MFA Configuration
    // ============================================

    /**
     * Configures MFA method for a user after successful verification.
     *
     * @param configureMfaMethodDto DTO containing username and mfaMethod
     * @param request HTTP servlet request to access session
     * @return RestResult indicating success or error
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("/user/configure")
    public RestResult configureMfaMethod(@RequestBody ConfigureMfaMethodDto configureMfaMethodDto,
                                         HttpServletRequest request) {

        // The acting user is taken from the security context. The body's username must equal it
        // for the request to proceed.
        String username = SessionUtils.getLoggedUserName();

        Map<String, Object> auditParams = new HashMap<>();
        // The raw string from the body is audited, even when it is blank or not a valid method
        // name.
        auditParams.put("MFA_METHOD", configureMfaMethodDto.mfaMethod());

        ManualAuditBuilder auditBuilder = ManualAuditBuilder.getInstance()
            .type(AuditTypes.AUDIT_CONFIGURE_MFA_METHOD)
            .username(username)
            .params(auditParams)
            .success(false);

        try {
            // Validate input
            if (StringUtils.isBlank(configureMfaMethodDto.username())) {
                // Every early return in this method logs the audit entry, which still has
                // success(false).
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("Nazwa_uzytkownika_nie_moze_byc_pusta"));
            }

            if (StringUtils.isBlank(configureMfaMethodDto.mfaMethod())) {
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("MFA_Method_cannot_be_empty"));
            }

            // Verify user has permission (must be the same user)
            if (StringUtils.isBlank(username) ||
                !username.equals(configureMfaMethodDto.username())) {
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("MFA_No_permission_to_configure"));
            }

            // Check that verification was completed in this session
            HttpSession session = request.getSession(false);
            // Configuration depends entirely on session state from prepare and validate, so it
            // cannot proceed without an existing session.
            if (session == null) {
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("MFA_Session_not_found"));
            }

            // This flag is set only by a setup-mode validation, so the order must be prepare, then
            // validate, then configure.
            Boolean setupVerified = (Boolean) session.getAttribute(MFA_SETUP_VERIFIED);
            if (!Boolean.TRUE.equals(setupVerified)) {
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("MFA_Verification_must_be_completed_before_configuration"));
            }

            // Get user from database
            User user = userService.getUser(configureMfaMethodDto.username());
            // A null user is handled here, although the username was already matched against the
            // logged-in user.
            if (user == null) {
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("Uzytkownik_o_podanym_loginie_nie_istnieje",
                        configureMfaMethodDto.username()));
            }

            // Replacing an already configured method requires a fully verified session
            if (user.getMfaMethod() != null && !Boolean.TRUE.equals(session.getAttribute(MFA_VERIFIED))) {
                // Reached when the user already has a method and the session has not passed a
                // normal verification. A first-time setup needs only MFA_SETUP_VERIFIED, but a
                // change of method needs both flags.
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("MFA_No_permission_to_configure"));
            }

            // Validate MFA method
            MFAMethod mfaMethod;
            try {
                // An unknown name such as "SMS" is rejected with that name inserted into the
                // message.
                mfaMethod = MFAMethod.valueOf(configureMfaMethodDto.mfaMethod());
            } catch (IllegalArgumentException e) {
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("MFA_Invalid_mfa_method",
                        configureMfaMethodDto.mfaMethod()));
            }

            // Verify the method matches what was set in session during verification
            String tempMfaMethod = (String) session.getAttribute(SESSION_TEMP_MFA_METHOD);
            // The requested method must be the one that was just verified. For example, verifying
            // with TOTP and then asking for EMAIL fails, and a missing temporary method also fails
            // here.
            if (!mfaMethod.name().equals(tempMfaMethod)) {
                auditBuilder.build().log();
                return new RestResult(false,
                    messageHelper.getMessage("MFA_Method_mismatch"));
            }

            // Configure MFA method
            user.setMfaMethod(mfaMethod);

            // For TOTP, also save the secret from session
            if (mfaMethod == MFAMethod.TOTP) {
                // TOTP needs the secret from setup. Without it the user would get a method with no
                // secret.
                String tempSecret = (String) session.getAttribute(SESSION_TEMP_TOTP_SECRET);
                if (StringUtils.isBlank(tempSecret)) {
                    auditBuilder.build().log();
                    return new RestResult(false,
                        messageHelper.getMessage("MFA_Temp_totp_secret_not_found"));
                }
                // The stored secret is the encrypted value generated during totp/prepare.
                user.setMfaSecret(tempSecret);
            }

            // Save user configuration
            userService.updateUser(user);

            // Clear cache so user info is refreshed
            userInfoCache.clear(configureMfaMethodDto.username());

            // Mark MFA as verified in session so user can access other pages
            session.setAttribute(MFA_VERIFIED, true);
            // The session counts as fully verified immediately, so the user is not asked for a
            // code again straight after setup.
            session.removeAttribute(MFA_VERIFIED_TIMESTAMP);
            // Clear setup state
            session.removeAttribute(SESSION_TEMP_TOTP_SECRET);
            session.removeAttribute(SESSION_TEMP_MFA_METHOD);
            // Removing the setup keys means a repeated configure call fails at the
            // MFA_SETUP_VERIFIED check until a new prepare and validate are done.
            session.removeAttribute(MFA_SETUP_VERIFIED);

            log.info("MFA method {} configured successfully for user: {}",
                mfaMethod, username);

            // This is the only place where this audit type is logged as a success.
            auditBuilder.success(true).build().log();

            return new RestResult(true,
                messageHelper.getMessage("MFA_Two_factor_method_configured"));

        } catch (Exception ex) {
            // Exceptions from the update or the cache clear end here with a generic message and a
            // failed audit entry.
            log.error("Error configuring MFA method for user: " + configureMfaMethodDto.username(), ex);
            auditBuilder.build().log();
            return new RestResult(false,
                messageHelper.getMessage("Wystapil_nieoczekiwany_blad"));
        }
    }

    /**
     * Sends an email code only if none is pending, so repeated calls reuse the cached code.
     * Outside setup mode the user must have EMAIL configured.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("email/code")
    public RestResult sendEmailCode(HttpServletRequest request) {

        String username = SessionUtils.getLoggedUserName();

        try {
            // The user comes from the logged-in name, and no audit entry is written by this
            // endpoint.
            User user = userFinder.findByUserName(username);

            // Check if user has email
            if (StringUtils.isBlank(user.getEmail())) {
                return new RestResult(false,
                    messageHelper.getMessage("MFA_User_has_no_email"));
            }

            boolean isSetupMode = false;
            HttpSession session = request.getSession(false);
            // Same setup-mode test as validate: any TEMP_MFA_METHOD value counts.
            if (session != null && session.getAttribute(SESSION_TEMP_MFA_METHOD) != null) {
                isSetupMode = true;
            }

            // Outside setup mode, only users whose method is EMAIL may receive codes here.
            if (!isSetupMode && user.getMfaMethod() != MFAMethod.EMAIL) {
                return new RestResult(false,
                    messageHelper.getMessage("MFA_Email_method_not_configured"));
            }

            // When a code is still cached, no email is sent, yet the response still reports that
            // the code was sent.
            String codeForUser = mfaEmailCodeCache.getCodeForUser(user.getUserName());
            if (codeForUser == null) {
                mfaEmailService.sendEmailWithAuthenticationCode(user);
            }

            // Set setup mode if applicable
            if (isSetupMode) {
                // Overwrites the temporary method with EMAIL. A session prepared for TOTP
                // therefore switches to EMAIL validation, while the temporary secret stays in
                // place.
                session.setAttribute(SESSION_TEMP_MFA_METHOD, MFAMethod.EMAIL.name());
            }

            return new RestResult(true,
                messageHelper.getMessage("MFA_Code_sent_to_email", user.getEmail()));

        } catch (Exception ex) {
            log.error("Error sending email code for user: " + username, ex);
            return new RestResult(false,
                messageHelper.getMessage("MFA_Error_sending_email_code"));
        }
    }

    /**
     * Always replaces the pending code with a new one and sends it, unlike email/code, which
     * reuses a cached code.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("email/resend")
    public RestResult resendEmailCode(HttpServletRequest request) {
        String username = SessionUtils.getLoggedUserName();

        try {
            User user = userFinder.findByUserName(username);

            if (StringUtils.isBlank(user.getEmail())) {
                return new RestResult(false,
                        messageHelper.getMessage("MFA_User_has_no_email"));
            }

            boolean isSetupMode = false;
            HttpSession session = request.getSession(false);
            if (session != null && session.getAttribute(SESSION_TEMP_MFA_METHOD) != null) {
                isSetupMode = true;
            }

            if (!isSetupMode && user.getMfaMethod() != MFAMethod.EMAIL) {
                return new RestResult(false,
                        messageHelper.getMessage("MFA_Email_method_not_configured"));
            }

            // The old code is invalidated first, so only the newly emailed code will match.
            mfaEmailCodeCache.invalidateCode(username);
            mfaEmailService.sendEmailWithAuthenticationCode(user);

            if (isSetupMode && session != null) {
                // In setup mode the temporary method is forced to EMAIL, the same as in
                // email/code.
                session.setAttribute(SESSION_TEMP_MFA_METHOD, MFAMethod.EMAIL.name());
            } else if (session != null) {
                // Outside setup mode, resending records the current time in
                // MFA_VERIFIED_TIMESTAMP.
                session.setAttribute(MFA_VERIFIED_TIMESTAMP, System.currentTimeMillis());
                log.debug("Reset MFA_VERIFIED_TIMESTAMP for user {} when resending email code", username);
            }

            return new RestResult(true,
                messageHelper.getMessage("MFA_Code_resent_to_email", user.getEmail()));

        } catch (Exception ex) {
            log.error("Error resending email code for user: " + username, ex);
            return new RestResult(false,
                messageHelper.getMessage("MFA_Error_sending_email_code"));
        }
    }

    /**
     * Starts email setup: marks the session's temporary method as EMAIL and sends a fresh code
     * without checking the cache.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("email/prepare")
    public RestResult prepareEmailSetup(HttpServletRequest request) {

        String username = SessionUtils.getLoggedUserName();

        try {
            User user = userFinder.findByUserName(username);

            if (user == null) {
                return new RestResult(false,
                    messageHelper.getMessage("Uzytkownik_o_podanym_loginie_nie_istnieje",
                        username));
            }

            if (StringUtils.isBlank(user.getEmail())) {
                return new RestResult(false,
                    messageHelper.getMessage("MFA_User_has_no_email"));
            }

            // Store MFA method in session for later validation
            HttpSession session = request.getSession(true);
            // getSession(true) creates the session when needed, because setup state can only live
            // in a session.
            session.setAttribute(SESSION_TEMP_MFA_METHOD, MFAMethod.EMAIL.name());
            // Any earlier setup verification is cleared, so a code must be checked again for this
            // setup.
            session.removeAttribute(MFA_SETUP_VERIFIED);

            // Send email with authentication code
            mfaEmailService.sendEmailWithAuthenticationCode(user);

            log.info("EMAIL setup prepared for user: {}", username);

            // The email address is inserted into the success message.
            return new RestResult(true,
                messageHelper.getMessage("MFA_Code_sent_to_email", user.getEmail()));

        } catch (Exception ex) {
            log.error("Error preparing EMAIL setup for user: " + username, ex);
            return new RestResult(false,
                messageHelper.getMessage("MFA_Error_preparing_email_setup"));
        }
    }

    /**
     * Starts TOTP setup: generates a new secret, keeps it only in the session and returns it to
     * the client in the response data.
     */
    @ApiOperation(value = "", hidden = true)
    @PostMapping("totp/prepare")
    public RestResponse<String> prepareTotpSetup(HttpServletRequest request) {

        String username = SessionUtils.getLoggedUserName();

        try {
            User user = userFinder.findByUserName(username);

            if (user == null) {
                return new RestResponse<>(
                    messageHelper.getMessage("Uzytkownik_o_podanym_loginie_nie_istnieje",
                        username),
                    ResponseMessageLevel.ERROR,
                    null);
            }

            // Generate TOTP secret (do not save to database yet)
            String secret = totpService.generateSecretEncrypted();

            // Store secret and MFA method in session
            HttpSession session = request.getSession(true);
            // Each call replaces the previous temporary secret, so an authenticator scanned from
            // an earlier QR code stops matching.
            session.setAttribute(SESSION_TEMP_TOTP_SECRET, secret);
            session.setAttribute(SESSION_TEMP_MFA_METHOD, MFAMethod.TOTP.name());
            // A new secret needs a new verification before configure will accept it.
            session.removeAttribute(MFA_SETUP_VERIFIED);

            log.info("TOTP setup prepared for user: {}", username);

            // The secret is returned as the response data so it can be entered by hand. The QR
            // endpoint encodes the same session value.
            return new RestResponse<>(
                messageHelper.getMessage("MFA_Totp_secret_generated"),
                ResponseMessageLevel.SUCCESS,
                secret);

        } catch (Exception ex) {
            log.error("Error preparing TOTP setup for user: " + username, ex);
            // On failure the data field is null, so the client gets no secret.
            return new RestResponse<>(
                messageHelper.getMessage("MFA_Error_preparing_totp_setup"),
                ResponseMessageLevel.ERROR,
                null);
        }
    }

    /**
     * Writes a PNG QR code of the provisioning URI. It uses the temporary secret during setup and
     * otherwise the stored secret, which requires a fully verified session.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "totp/qrcode", produces = MediaType.IMAGE_PNG_VALUE)
    public void getTotpQrCode(
            @RequestParam(required = false, defaultValue = "200") Integer size,
            HttpServletRequest request,
            HttpServletResponse response) {

        String username = SessionUtils.getLoggedUserName();

        try {
            User user = userFinder.findByUserName(username);

            // Check if we're in temporary secret mode (during setup/change)
            String secret;
            HttpSession session = request.getSession(false);
            // Here setup mode depends on the temporary secret, not on TEMP_MFA_METHOD as in the
            // other endpoints.
            boolean isSetupMode = (session != null && session.getAttribute(SESSION_TEMP_TOTP_SECRET) != null);

            if (isSetupMode) {
                // Use temporary secret from session
                secret = (String) session.getAttribute(SESSION_TEMP_TOTP_SECRET);
                // A secret attribute that is present but blank gives 400 with an empty body.
                if (StringUtils.isBlank(secret)) {
                    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return;
                }
            } else {
                // Check if user has TOTP configured
                if (user.getMfaMethod() != MFAMethod.TOTP || StringUtils.isBlank(user.getMfaSecret())) {
                    // Without a temporary secret, the user must have TOTP configured with a
                    // non-blank stored secret.
                    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return;
                }

                // The stored secret is shown only to a fully verified session
                if (session == null || !Boolean.TRUE.equals(session.getAttribute(MFA_VERIFIED))) {
                    // The stored secret is drawn only for a session where MFA_VERIFIED is true.
                    // Otherwise the response is 403.
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }

                // Use secret from database
                secret = user.getMfaSecret();
            }

            // Generate provisioning URI
            String issuer = "PlusWorkflow";
            // The URI is built from the user, the fixed issuer name and whichever secret was
            // chosen above.
            String provisioningUri = totpService.generateProvisioningUri(user, issuer, secret);

            // Generate QR code
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // The requested size is capped but not raised. For example, 200 stays 200 and 5000
            // becomes 1000.
            int qrSize = Math.min(size, MAX_QR_CODE_SIZE);
            // The QR matrix is square, qrSize pixels on each side.
            BitMatrix bitMatrix = qrCodeWriter.encode(provisioningUri, BarcodeFormat.QR_CODE, qrSize, qrSize);

            response.setContentType(MediaType.IMAGE_PNG_VALUE);
            // The content type is set before the image bytes are written to the response stream.
            MatrixToImageWriter.writeToStream(bitMatrix, "PNG", response.getOutputStream());

        } catch (Exception ex) {
            log.error("Error generating TOTP QR code for user: " + username, ex);
            // Errors only set 500 and log the message. The client receives no body explaining the
            // cause.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }


    // ============================================
    // DTOs
    // ============================================

    record Validate2faCodeDto(String code) {
        /**
         * The compact constructor trims the code on deserialization, so surrounding spaces do not
         * fail the six-digit check. A null code stays null.
         */
        public Validate2faCodeDto {
            code = code != null ? code.trim() : null;
        }
    }

    /**
     * The username must equal the logged-in user, and mfaMethod must be an MFAMethod name that
     * matches the session's temporary method.
     */
    record ConfigureMfaMethodDto(String username, String mfaMethod) {}

    /**
     * A non-null errorResult tells the caller to stop with that result. When it is null, valid
     * carries the outcome of the code comparison.
     */
    private record CodeValidationResult(RestResult errorResult, boolean valid) {}
}
