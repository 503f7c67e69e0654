/*
 * Sends a recovery mail with a random code and maps that code to the user name in a cache, which
 * drops each entry a day after it was written. Callers resolve the code with findUserByCode and
 * drop it with invalidateCode. Until one of those happens, the same code keeps naming the user.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A user who forgot his password gets a link by e-mail to PasswordRecovery.do with a code; the
 * code names the user for a day, until his new password is set through it. The mail is the
 * template the PasswordRecoveryTemplatePath parameter names (its recoveryMessage and recoveryLink
 * filled in), or a plain one.
 */
@Service
public class PasswordRecoveryService {

	/**
	 * recoveryMessage and recoveryLink are the placeholders filled from the params passed to
	 * sendEmail; the link appears both as the href and as the visible text.
	 */
	private static final String TEMPLATE = "<p>recoveryMessage</p><p><a href=\"recoveryLink\">recoveryLink</a></p>";

	private final PlusWorkflowCache<String, String> codes;

	@Autowired
	public PasswordRecoveryService(CacheFactory cacheFactory) {
		// The cache is created once per service instance, and each entry expires one day after it
		// is put.
		codes = cacheFactory.createCache(SystemCacheId.PASSWORD_RECOVERY_CODE_TO_USERNAME_CACHE,
				DefaultCacheConfig.<String, String>builder().expireAfterWrite(Duration.ofDays(1)).build());
	}

	public void sendPasswordRecoveryEmail(User user) throws IOException {
		EmailSupportService emailSupportService = SpringContext.getBean(EmailSupportService.class);
		// The configuration is checked before a code is stored, so a failing check leaves no code
		// behind.
		emailSupportService.validateEmailConfiguration();
		String code = UUID.randomUUID().toString();
		codes.put(code, user.getUserName());
		String link = System.getProperty("pwfl.url", "http://localhost:" + System.getProperty("pwfl.port", "8080"))
				+ "/PasswordRecovery.do?uuid=" + code;
		String templatePath = SystemProperties.getString(DefinedSystemParameter.PASSWORD_RECOVERY_TEMPLATE_PATH);
		// A blank path selects the built-in template; a set path is read from the file system, and
		// try-with-resources closes the stream after sending.
		try (InputStream template = StringUtils.isNotBlank(templatePath) ? new FileInputStream(templatePath)
				: new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8))) {
			emailSupportService.sendEmail(user.getEmail(), MessageHelper.getMessage("Haslo_uzytkownika"), template,
					Map.of("recoveryMessage", MessageHelper.getMessage("Podaj_haslo"), "recoveryLink", link));
		}
	}

	public Optional<String> findUserByCode(String code) {
		// An unknown or expired code gives an empty Optional.
		return Optional.ofNullable(codes.getIfPresent(code));
	}

	public void invalidateCode(String code) {
		codes.invalidate(code);
	}

}
