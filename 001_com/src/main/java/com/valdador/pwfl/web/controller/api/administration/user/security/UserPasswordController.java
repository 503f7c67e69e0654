/*
 * Serves the POST endpoints under "password" that check a candidate password against the user's
 * history, change it using the current password, change it through a recovery code, request a
 * recovery email, and assign one from an encrypted self-assign token. Every handler except the
 * availability check builds an audit record and leaves it on the request under "audit", marking
 * success only on the path that completes. The session attribute "changePasswordUser" links the
 * recovery steps: a successful recovery request sets it, the availability check accepts it as an
 * alternative to "username", and a successful recovery change removes it. Failed Spring Assert
 * checks throw IllegalArgumentException, which the local handler turns into a 400.
 */
package com.valdador.pwfl.web.controller.api.administration.user.security;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.domain.UserPasswordHistory;
import com.valdador.pwfl.administration.user.security.exception.PasswordAlreadyAssignedException;
import com.valdador.pwfl.administration.user.security.exception.SelfAssignPasswordLinkExpiredException;
import com.valdador.pwfl.administration.user.security.service.PasswordAssignToken;
import com.valdador.pwfl.administration.user.security.service.PasswordRecoveryService;
import com.valdador.pwfl.administration.user.security.service.SelfPasswordAssignService;
import com.valdador.pwfl.administration.user.security.service.UserPasswordHistoryService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.workflow.EmailSupportServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.PASSWORD_RECOVERY_ENABLED;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_CHANGE_PASSWORD;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_SELF_PASSWORD_ASSIGN;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_USER_CHANGE_PASSWORD_RECOVERY;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_USER_REQUEST_PASSWORD_RECOVERY;
import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.HttpStatus.FORBIDDEN;
import static org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR;
import static org.springframework.http.HttpStatus.NOT_ACCEPTABLE;
import static org.springframework.http.HttpStatus.OK;

@Controller
@Slf4j
@RequestMapping("password")
public class UserPasswordController {

	@Autowired
	private UserPasswordHistoryService passwordHistoryService;

	@Autowired
	private UserService userService;

	@Autowired
	private PasswordRecoveryService passwordRecoveryService;

	/**
	 * Used only to check whether a user has an email address before a recovery email is sent.
	 */
	@Autowired
	private EmailSupportServiceImpl emailSupportService;

	@Autowired
	private SelfPasswordAssignService selfPasswordAssignService;

	@ResponseBody
	@RequestMapping(value = "available", method = RequestMethod.POST)
	public Map<String, Object> isPasswordAvailable(HttpSession session,
												   @RequestParam("username") String username,
												   @RequestParam("password") String password) {
		// The username must match either the session's "username" attribute or the
		// "changePasswordUser" attribute set by a successful recovery request; otherwise Assert
		// throws and the handler below answers 400.
		Assert.isTrue(username.equals(session.getAttribute("username"))
				|| username.equals(session.getAttribute("changePasswordUser")), "[Assertion failed] - this expression must be true");
		User user = userService.getUser(username, "groups");
		Assert.notNull(user, "[Assertion failed] - this argument is required; it must not be null");

		// History stores hashes, so the candidate is hashed the same way before the lookup; an
		// empty result means no history entry matches and yields newPasswordAvailable true.
		List<UserPasswordHistory> historyPasswords = passwordHistoryService.findPasswords(user, userService.hashPassword(password));
		return ImmutableMap.of("newPasswordAvailable", historyPasswords.isEmpty());
	}

	@ResponseBody
	@RequestMapping(value = "change", method = RequestMethod.POST)
	public ResponseEntity<Map<String, Object>> changePassword(HttpServletRequest request,
	                                                          @RequestParam("username") String username,
			                                                  @RequestParam("currentPassword") String currentPassword,
			                                                  @RequestParam("password") String newPassword) {

		// The audit is built before the user lookup, so when the user is missing Assert throws
		// first and no audit is set on the request.
		AuditBuilder changePasswordAudit = AuditBuilder.getInstance()
				.type(AUDIT_CHANGE_PASSWORD)
				.params(ImmutableMap.of("username", username));

		User user = userService.getUser(username);
		Assert.notNull(user, "[Assertion failed] - this argument is required; it must not be null");

		String databaseEncryptedCurrentPassword = user.getPassword();
		String encryptedCurrentPassword = userService.hashPassword(currentPassword);

		// Hashes are compared, not plain text: the stored value must equal the hash of the
		// supplied current password, and a mismatch leaves the password unchanged and answers 406
		// with incorrectCurrentPassword.
		if(databaseEncryptedCurrentPassword.equals(encryptedCurrentPassword)) {
			userService.changeUserPassword(username, newPassword);
			request.setAttribute("audit", changePasswordAudit.success(true).build());
			return new ResponseEntity<>(OK);
		} else {
			request.setAttribute("audit", changePasswordAudit.success(false).build());
			return new ResponseEntity<>(ImmutableMap.of("incorrectCurrentPassword", true), NOT_ACCEPTABLE);
		}
	}

	@ResponseBody
	@RequestMapping(value = "change/recovery", method = RequestMethod.POST)
	public ResponseEntity<Map<String, Object>> changePasswordByRecovery(HttpServletRequest request,
			                                                            HttpSession session,
                                                                        @RequestParam("uuid") String uuidText,
															            @RequestParam("password") String newPassword) {

		AuditBuilder changePasswordAudit = AuditBuilder.getInstance().type(AUDIT_USER_CHANGE_PASSWORD_RECOVERY);

		// While PASSWORD_RECOVERY_ENABLED is false the change is refused with a 400, and an empty
		// code is rejected before any lookup.
		Assert.isTrue(
				SystemProperties.getBoolean(PASSWORD_RECOVERY_ENABLED),
				"[Assertion failed] - this expression must be true"
		);
		Assert.isTrue(StringUtils.isNotEmpty(uuidText), "[Assertion failed] - this expression must be true");

		// When no username is found for the code, the else branch answers 406 with incorrectUuid
		// and audits a failure that carries no username.
		Optional<String> optionalUsername = passwordRecoveryService.findUserByCode(uuidText);

		if(optionalUsername.isPresent()) {

			String username = optionalUsername.get();
			changePasswordAudit.params(ImmutableMap.of("username", username));

			User user = userService.getUser(username);
			Assert.notNull(user, "[Assertion failed] - this argument is required; it must not be null");

			userService.changeUserPassword(username, newPassword);

			session.removeAttribute("changePasswordUser");
			// Reached only after changeUserPassword returns; if that call throws, neither the
			// session attribute nor the code is touched and no audit is set.
			passwordRecoveryService.invalidateCode(uuidText);
			request.setAttribute("audit", changePasswordAudit.success(true).build());
			return new ResponseEntity<>(OK);

		} else {

			request.setAttribute("audit", changePasswordAudit.success(false).build());
			return new ResponseEntity<>(ImmutableMap.of("incorrectUuid", true), NOT_ACCEPTABLE);

		}

	}

	@ResponseBody
	@RequestMapping(value = "recovery/request", method = RequestMethod.POST)
	public ResponseEntity<?> requestPasswordRecovery(HttpServletRequest request, HttpSession session,
	                                                 @RequestParam("username") String username,
			                                         @RequestParam("email") String email) {

		// The audit starts as a failure so that every early return records failure without further
		// setup; only the path after the email is sent switches it to success.
		AuditBuilder requestPasswordRecoveryAudit = AuditBuilder.getInstance()
				.type(AUDIT_USER_REQUEST_PASSWORD_RECOVERY)
				.params(ImmutableMap.of("username", username, "useremail", email))
				.success(false);

		if(!SystemProperties.getBoolean(DefinedSystemParameter.PASSWORD_RECOVERY_ENABLED)) {
			log.warn("Password recovery is not available");
			request.setAttribute("audit", requestPasswordRecoveryAudit.build());
			return new ResponseEntity<>(ImmutableMap.of("passwordRecoveryUnavailable", true), NOT_ACCEPTABLE);
		}

		// An unknown user, a missing email and a mismatched email all answer 200 like the success
		// path, so the response alone does not show which check failed; the reason goes only to
		// the log.
		User user = userService.getUser(username);

		if(user == null) {
			log.warn("User {} not found", username);
			request.setAttribute("audit", requestPasswordRecoveryAudit.build());
			return new ResponseEntity<>(OK);
		}

		if(!emailSupportService.hasEmailAddress(user)) {
			log.warn("Password recovery for user {} is not available cause of empty email address", username);
			request.setAttribute("audit", requestPasswordRecoveryAudit.build());
			return new ResponseEntity<>(OK);
		}

		// Letter case is ignored, so the supplied email matches the stored one even when only its
		// case differs.
		if(!email.equalsIgnoreCase(user.getEmail())) {
			log.warn("Email {} doesn't match for user {}", email, username);
			request.setAttribute("audit", requestPasswordRecoveryAudit.build());
			return new ResponseEntity<>(OK);
		}

		try {
			passwordRecoveryService.sendPasswordRecoveryEmail(user);
			// Set only after the email was sent, which lets the same session pass the availability
			// check in isPasswordAvailable for this username.
			session.setAttribute("changePasswordUser", username);
			request.setAttribute("audit", requestPasswordRecoveryAudit.success(true).build());
			return new ResponseEntity<>(OK);
		} catch (Exception ex) {
			// Any sending failure is logged and answered with 500, and the session attribute stays
			// unset.
			log.error(ex.getMessage(), ex);
			request.setAttribute("audit", requestPasswordRecoveryAudit.build());
			return new ResponseEntity<>(INTERNAL_SERVER_ERROR);
		}

	}

	@ResponseBody
	@RequestMapping(value = "self/assign", method = RequestMethod.POST)
	public ResponseEntity<?> selfAssignPassword(HttpServletRequest request,
												@RequestParam String token,
												@RequestParam String password) {
		// The audit starts as a failure; the username is added once the token decrypts and the
		// user loads, so failure audits from assignPasswordForUser still name the user.
		AuditBuilder selfAssignPasswordAudit = AuditBuilder.getInstance()
				.type(AUDIT_SELF_PASSWORD_ASSIGN)
				.success(false);

		try {
			PasswordAssignToken passwordAssignToken = selfPasswordAssignService.decryptSelfAssignPasswordToken(token);

			User user = userService.getUser(Long.valueOf(passwordAssignToken.getUserId()));

			selfAssignPasswordAudit.params(ImmutableMap.of("username", user.getUserName()));

			selfPasswordAssignService.assignPasswordForUser(passwordAssignToken, password);

			request.setAttribute("audit", selfAssignPasswordAudit.buildSuccess());

			return new ResponseEntity<>(OK);
		} catch (SelfAssignPasswordLinkExpiredException e) {
			request.setAttribute("audit", selfAssignPasswordAudit.buildFailure());

			return new ResponseEntity<>(ImmutableMap.of("linkExpired", true), FORBIDDEN);
		} catch (PasswordAlreadyAssignedException e) {
			request.setAttribute("audit", selfAssignPasswordAudit.buildFailure());

			return new ResponseEntity<>(ImmutableMap.of("passwordAssigned", true), FORBIDDEN);
		} catch (Exception e) {
			request.setAttribute("audit", selfAssignPasswordAudit.buildFailure());

			throw new RuntimeException(e);
		}
	}

	/**
	 * Declared on this controller, so it handles only its own endpoints: it catches the
	 * IllegalArgumentException thrown by failed Spring Assert checks and returns a 400 with a
	 * RestResult carrying false and the assertion message.
	 */
	@ExceptionHandler(IllegalArgumentException.class)
	@ResponseStatus(BAD_REQUEST)
	public @ResponseBody
	RestResult handleIllegalArgumentException(IllegalArgumentException e) {
		log.info(e.getMessage());
		return new RestResult(false, e.getMessage());
	}
	
}
