/*
 * Generates a random token, stores it on the user's block row through BlockedUserService, and
 * mails a link that ends in that token. unblock later hands the token back to BlockedUserService
 * and turns a refusal into an exception. Lifting a block clears the token, so a link works once,
 * and sending a new mail replaces the previous token.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.security.exception.MissingEmailAddressException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Lets a blocked user unblock itself: an e-mail carries a link with a one-time token, and the
 * token lifts the block (the link leads to /api/users/unblock/{token}).
 */
@Service
public class SelfUnblockUserService {

	/**
	 * unblockMessage and unblockLink are the placeholders filled from the params passed to
	 * sendEmail.
	 */
	private static final String TEMPLATE = "<p>unblockMessage</p><p><a href=\"unblockLink\">unblockLink</a></p>";

	@Autowired
	private BlockedUserService blockedUserService;

	public void sendSelfUnblockEmail(User user) throws Exception {
		EmailSupportService emailSupportService = SpringContext.getBean(EmailSupportService.class);
		if (!emailSupportService.hasEmailAddress(user)) {
			throw new MissingEmailAddressException(user.getUserName());
		}
		emailSupportService.validateEmailConfiguration();
		String token = UUID.randomUUID().toString();
		// The token is stored before the mail is sent, so it stays on the row even if sending
		// fails.
		blockedUserService.setUnblockToken(user.getUserName(), token);
		String link = System.getProperty("pwfl.url", "http://localhost:" + System.getProperty("pwfl.port", "8080"))
				+ "/api/users/unblock/" + token;
		emailSupportService.sendEmail(user.getEmail(), MessageHelper.getMessage("Odblokowanie_konta"),
				new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8)),
				Map.of("unblockMessage", MessageHelper.getMessage("Konto_zostalo_zablokowane"), "unblockLink", link));
	}

	public void unblock(String token) {
		// False covers both an unknown token and a block set by an administrator.
		if (!blockedUserService.unblockByToken(token)) {
			throw new IllegalArgumentException("No block has the token " + token);
		}
	}
}
