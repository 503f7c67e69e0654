package com.valdador.pwfl.administration.user.security.captcha.service;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Service;

/**
 * Asks for a captcha at login once a session, or a user, has failed CaptchaLoginAttempts times
 * (never while that parameter is not set). The failures are counted here until a good login.
 */
@Service
public class CaptchaService {

	private final Map<String, AtomicInteger> sessionFailures = new ConcurrentHashMap<>();
	private final Map<String, AtomicInteger> userFailures = new ConcurrentHashMap<>();

	public boolean requireCaptcha(HttpSession session) {
		return reached(sessionFailures.get(session.getId()));
	}

	public boolean requireCaptcha(String userName) {
		return userName != null && reached(userFailures.get(userName));
	}

	/**
	 * No captcha image is issued by the program (the build holds no captcha generator), so no
	 * answer can be checked: once a captcha is required, the login is refused.
	 */
	public boolean validateCaptcha(String captchaId, String captcha) {
		return false;
	}

	public void registerFailedLoginAttempt(String sessionId) {
		sessionFailures.computeIfAbsent(sessionId, id -> new AtomicInteger()).incrementAndGet();
	}

	public void registerFailedLoginAttempt(String sessionId, String userName) {
		registerFailedLoginAttempt(sessionId);
		userFailures.computeIfAbsent(userName, id -> new AtomicInteger()).incrementAndGet();
	}

	/** A call of the REST API counts against the user only, its session being its own. */
	public void registerFailedLoginAttempt(String sessionId, String userName, boolean rest) {
		if (rest) {
			userFailures.computeIfAbsent(userName, id -> new AtomicInteger()).incrementAndGet();
		} else {
			registerFailedLoginAttempt(sessionId, userName);
		}
	}

	public void invalidateFailedLogins(String sessionId, String userName) {
		sessionFailures.remove(sessionId);
		userFailures.remove(userName);
	}

	public void invalidateFailedLogins(String sessionId, String userName, boolean rest) {
		invalidateFailedLogins(sessionId, userName);
	}

	private boolean reached(AtomicInteger failures) {
		Long attempts = SystemProperties.getLong(DefinedSystemParameter.CAPTCHA_LOGIN_ATTEMPTS);
		return attempts != null && failures != null && failures.get() >= attempts;
	}
}
