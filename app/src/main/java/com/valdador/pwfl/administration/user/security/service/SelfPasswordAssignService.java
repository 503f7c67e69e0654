/*
 * Puts an encrypted "userId|expiry" token into a link, decodes and checks it when the link is
 * used, and then sets the password. Setting it also clears the waiting flag and records the new
 * hash in the password history. The expiry is checked both when the token is decoded and when the
 * password is assigned, so a form opened just before expiry fails on submit. A second assignment
 * is refused by the user's waiting flag, while the token itself stays usable until it expires.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.exception.MissingEmailAddressException;
import com.valdador.pwfl.administration.user.security.exception.PasswordAlreadyAssignedException;
import com.valdador.pwfl.administration.user.security.exception.SelfAssignPasswordLinkExpiredException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A new user who waits to assign his password gets a link by e-mail; the link carries his id and
 * the time it expires (SelfPasswordAssignLinkExpirationTime hours after it was sent), encrypted.
 * Through it he assigns his password once.
 */
@Service
public class SelfPasswordAssignService {

	/**
	 * assignMessage and assignLink are the placeholders filled from the params passed to
	 * sendEmail.
	 */
	private static final String TEMPLATE = "<p>assignMessage</p><p><a href=\"assignLink\">assignLink</a></p>";

	@Autowired
	private UserService userService;

	@Autowired
	private UserPasswordHistoryService passwordHistoryService;

	public void sendEmailWithActivationLink(User user) {
		EmailSupportService emailSupportService = SpringContext.getBean(EmailSupportService.class);
		// A user without an address is refused before the configuration is checked or a token is
		// built.
		if (!emailSupportService.hasEmailAddress(user)) {
			throw new MissingEmailAddressException(user.getUserName());
		}
		emailSupportService.validateEmailConfiguration();
		// The expiry is now plus this many hours; for example, 24 hours sent at time t ms gives t
		// + 86,400,000 in the token.
		long hours = SystemProperties.getLong(DefinedSystemParameter.SELF_PASSWORD_ASSIGN_LINK_EXPIRATION_TIME);
		String link;
		try {
			// The "|" separator is what decryptSelfAssignPasswordToken splits on.
			String token = TextCipher.encrypt(user.getObjectId() + "|" + (System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hours)));
			// The token is URL-encoded because it travels as a query parameter.
			link = System.getProperty("pwfl.url", "http://localhost:" + System.getProperty("pwfl.port", "8080"))
					+ "/SelfPasswordAssign.do?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// A cipher failure is turned into an unchecked exception, so callers need not handle
			// GeneralSecurityException.
			throw new IllegalStateException(e);
		}
		emailSupportService.sendEmail(user.getEmail(), MessageHelper.getMessage("Haslo_uzytkownika"),
				new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8)),
				Map.of("assignMessage", MessageHelper.getMessage("Podaj_haslo"), "assignLink", link));
	}

	public PasswordAssignToken decryptSelfAssignPasswordToken(String token) throws SelfAssignPasswordLinkExpiredException {
		String[] parts;
		try {
			// A token this cipher cannot decrypt becomes IllegalArgumentException, which keeps it
			// apart from the expiry exception.
			parts = TextCipher.decrypt(token).split("\\|");
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new IllegalArgumentException("Not a link to assign a password", e);
		}
		PasswordAssignToken passwordAssignToken = new PasswordAssignToken(parts[0], Long.parseLong(parts[1]));
		// An expired token throws instead of returning, so callers only receive tokens that have
		// not expired.
		if (passwordAssignToken.getExpiresAt() < System.currentTimeMillis()) {
			throw new SelfAssignPasswordLinkExpiredException("The link of user " + parts[0] + " has expired");
		}
		return passwordAssignToken;
	}

	@Transactional
	public void assignPasswordForUser(PasswordAssignToken token, String password)
			throws SelfAssignPasswordLinkExpiredException, PasswordAlreadyAssignedException {
		// The expiry is checked again because time passes between decoding the link and submitting
		// the password.
		if (token.getExpiresAt() < System.currentTimeMillis()) {
			throw new SelfAssignPasswordLinkExpiredException("The link of user " + token.getUserId() + " has expired");
		}
		User user = userService.getUser(Long.valueOf(token.getUserId()));
		// Only a user still waiting may assign; once the flag is cleared below, any later use of
		// the link throws PasswordAlreadyAssignedException.
		if (!user.isWaitingForPasswordAssign()) {
			throw new PasswordAlreadyAssignedException("User " + user.getUserName() + " has assigned his password");
		}
		userService.changeUserPassword(user.getUserName(), password);
		// The user is read again after the password change, and the password value from that read
		// is what goes into the history.
		user = userService.getUser(user.getObjectId());
		user.setWaitingForPasswordAssign(false);
		userService.updateUser(user);
		passwordHistoryService.addPassword(user, user.getPassword());
	}
}
