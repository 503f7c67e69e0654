/*
 * A Spring MVC controller under "password" with four POST endpoints. They check whether a
 * candidate password appears in the user's password history, change a password given the current
 * one, change it through a recovery uuid, and request a recovery email. The session attributes
 * "username" and "changePasswordUser" tie the flow together: a successful recovery request sets
 * "changePasswordUser", the availability check accepts that user, and both change endpoints remove
 * it. The change and recovery endpoints build an AuditBuilder and store the built audit in the
 * request attribute "audit" with a success flag before returning.
 */
package com.valdador.pwfl.web.controller.api.administration.user.security;

import com.google.common.collect.ImmutableMap;
import com.talrarex.util.SessionManager;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.domain.UserPasswordHistory;
import com.valdador.pwfl.administration.user.security.service.PasswordRecoveryService;
import com.valdador.pwfl.administration.user.security.service.UserPasswordHistoryService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.workflow.EmailSupportServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("password")
public class UserPasswordController {
    private static final Logger log = LoggerFactory.getLogger(UserPasswordController.class);

    @Autowired
    private UserPasswordHistoryService passwordHistoryService;
    @Autowired
    private UserService userService;
    @Autowired
    private PasswordRecoveryService passwordRecoveryService;
    @Autowired
    private EmailSupportServiceImpl emailSupportService;

    /**
     * Answers whether a password may be reused: newPasswordAvailable is true exactly when no
     * history entry matches. The caller must be the session's "username" or the pending recovery
     * user in "changePasswordUser"; otherwise Assert.isTrue throws IllegalArgumentException and
     * nothing is looked up.
     */
    @ResponseBody
    @RequestMapping(value = "available", method = RequestMethod.POST)
    public Map<String, Object> isPasswordAvailable(HttpSession session,
                                                   @RequestParam("username") String username, @RequestParam("password") String password) {
        Assert.isTrue(username.equals(session.getAttribute("username"))
                || username.equals(session.getAttribute("changePasswordUser")));
        User user = userService.getUser(username, "groups");
        Assert.notNull(user);
        // The candidate is hashed with the same userService.hashPassword used elsewhere, so the
        // history lookup compares hashes; for example, a password never used before yields an
        // empty list and therefore true.
        List<UserPasswordHistory> historyPasswords = passwordHistoryService.findPasswords(user, userService.hashPassword(password));

        return ImmutableMap.of("newPasswordAvailable", historyPasswords.isEmpty());
    }

    /**
     * Verifies the current password by hashing it and comparing it with the stored hash. On a
     * match it changes the password and returns 200 with no body; on a mismatch it returns 406
     * with incorrectCurrentPassword and a failed audit, leaving the password untouched.
     */
    @ResponseBody
    @RequestMapping(value = "change", method = RequestMethod.POST)
    public ResponseEntity<Map<String, Object>> changePassword(HttpServletRequest request,
                                       HttpSession session,
                                       @RequestParam("username") String username,
                                       @RequestParam("currentPassword") String currentPassword,
                                       @RequestParam("password") String newPassword) {
    	String loggedUser = (String)session.getAttribute("username");
        AuditBuilder changePasswordAudit = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CHANGE_PASSWORD)
                .params(ImmutableMap.of("username", username));

        User user = userService.getUser(username);
        Assert.notNull(user);

	    final String databaseEncryptedCurrentPassword = user.getPassword();
        final String encryptedCurrentPassword = userService.hashPassword(currentPassword);

        // The comparison is between two hashes, so the plain current password is never compared
        // with the stored value directly.
        if (databaseEncryptedCurrentPassword.equals(encryptedCurrentPassword)) {
            userService.changeUserPassword(username, newPassword);

            // The session "password" is refreshed only when the changed account is the logged-in
            // one; AuthenticationController.getClients and changeLoggedClient read this attribute
            // to re-authenticate.
            if (username.equals(loggedUser)) {
                session.setAttribute("password", newPassword);
            }

            // Clearing the recovery marker means isPasswordAvailable stops accepting this user
            // through "changePasswordUser".
            session.removeAttribute("changePasswordUser");
            SessionManager.invalidateSession(username, true);

            request.setAttribute("audit", changePasswordAudit.success(true).build());
            return new ResponseEntity<>(HttpStatus.OK);
        } else {
            request.setAttribute("audit", changePasswordAudit.success(false).build());
            return new ResponseEntity<>(ImmutableMap.of("incorrectCurrentPassword", true), HttpStatus.NOT_ACCEPTABLE);
        }
    }

    /**
     * The uuid replaces the current-password check. Recovery must be enabled and the uuid
     * non-empty, or Assert throws IllegalArgumentException; a uuid that findForUser cannot resolve
     * gives 406 with incorrectUuid.
     */
    @ResponseBody
    @RequestMapping(value = "change/recovery", method = RequestMethod.POST)
    public ResponseEntity<Map<String, Object>> changePasswordByRecovery(HttpServletRequest request, HttpSession session,
                                                 @RequestParam("uuid") String uuidText,
                                                 @RequestParam("password") String newPassword) {
        AuditBuilder changePasswordAudit = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_USER_CHANGE_PASSWORD_RECOVERY);

        Assert.isTrue(SystemProperties.getBoolean(DefinedSystemParameter.PASSWORD_RECOVERY_ENABLED));
        Assert.isTrue(StringUtils.isNotEmpty(uuidText));

        Optional<String> optionalUsername = passwordRecoveryService.findForUser(uuidText);
        if(optionalUsername.isPresent()) {
	        final String username = optionalUsername.get();

	        // The username is added to the audit only once the uuid resolves, so the failure audit
	        // carries no username.
	        changePasswordAudit.params(ImmutableMap.of("username", username));

	        User user = userService.getUser(username);
            Assert.notNull(user);

            userService.changeUserPassword(username, newPassword);

            session.removeAttribute("changePasswordUser");
            // The recovery is invalidated only after changeUserPassword has returned.
            passwordRecoveryService.invalidateForUser(username);

            request.setAttribute("audit", changePasswordAudit.success(true).build());
            return new ResponseEntity<>(HttpStatus.OK);
        } else {
            request.setAttribute("audit", changePasswordAudit.success(false).build());
            return new ResponseEntity<>(ImmutableMap.of("incorrectUuid", true), HttpStatus.NOT_ACCEPTABLE);
        }
    }

    /**
     * The audit starts as failed and is switched to success only after the email is sent. Disabled
     * recovery gives 406. An unknown user, a user without an email address, and a wrong email all
     * return 200, the same status as a sent email, so the response alone does not reveal which
     * case occurred.
     */
    @ResponseBody
    @RequestMapping(value = "recovery/request", method = RequestMethod.POST)
    public ResponseEntity<?> requestPasswordRecovery(HttpServletRequest request, HttpSession session,
                                                     @RequestParam("username") String username, @RequestParam("email") String email) {
        AuditBuilder requestPasswordRecoveryAudit = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_USER_REQUEST_PASSWORD_RECOVERY)
                .params(ImmutableMap.of("username", username, "useremail", email))
                .success(false);

        if (!SystemProperties.getBoolean(DefinedSystemParameter.PASSWORD_RECOVERY_ENABLED)) {
            log.warn("Password recovery is not available");
            request.setAttribute("audit", requestPasswordRecoveryAudit.build());
            return new ResponseEntity<>(ImmutableMap.of("passwordRecoveryUnavailable", true), HttpStatus.NOT_ACCEPTABLE);
        }

        User user = userService.getUser(username);

        if (user == null) {
            log.warn("User {} not found", username);
            request.setAttribute("audit", requestPasswordRecoveryAudit.build());
            return new ResponseEntity<>(HttpStatus.OK);
        }

        if (!emailSupportService.hasEmailAddress(user)) {
        	log.warn("Password recovery for user {} is not available cause of empty email address", username);
        	request.setAttribute("audit", requestPasswordRecoveryAudit.build());
            return new ResponseEntity<>(HttpStatus.OK);
        }

        if (!email.equals(user.getEmail())) {
            log.warn("Email {} doesn't match for user {}", email, username);
            request.setAttribute("audit", requestPasswordRecoveryAudit.build());
            return new ResponseEntity<>(HttpStatus.OK);
        }

        try {
            passwordRecoveryService.sendPasswordRecoveryEmail(user);
            // The marker is set only after sending succeeds; it is what lets a user who is not
            // logged in pass the check in isPasswordAvailable.
            session.setAttribute("changePasswordUser", username);
            request.setAttribute("audit", requestPasswordRecoveryAudit.success(true).build());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            request.setAttribute("audit", requestPasswordRecoveryAudit.build());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

}
