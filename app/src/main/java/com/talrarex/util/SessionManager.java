package com.talrarex.util;

import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.enhydra.shark.Shark;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the sessions of the web application and tells which users are logged in: a session
 * belongs to the user named by its "username" attribute. A user's sessions are invalidated on
 * request when it is forced, when the engine setting SingleSession is true, or when the licence
 * limits active sessions.
 */
public class SessionManager {

	private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

	/** Session id to session, for every live session. */
	private static final Map<String, HttpSession> sessions = new ConcurrentHashMap<>();

	public static void onCreate(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		sessions.put(session.getId(), session);
		log.info("Stworzylem sesje uzytkownika o id: {}", session.getId());
	}

	public static void onDestroy(HttpSessionEvent event) {
		sessions.remove(event.getSession().getId());
		log.info("Usunąłem sesje uzytkownika o id: {}", event.getSession().getId());
	}

	public static boolean isLoggedIn(String username) {
		return !sessionsOf(username).isEmpty();
	}

	public static Set<String> getLoggedUsers() {
		return sessions.values().stream().map(SessionManager::username).filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	/**
	 * Invalidates every session of the user; unless forced, only in single-session mode or under a
	 * licence that limits active sessions.
	 */
	public static void invalidateSession(String username, boolean force) {
		if (!force && !isSingleSession()
				&& LicenseVerificator.isParameterSkip(LicenseAccessor.getInstance().getMaxActiveSessions())) {
			return;
		}
		for (HttpSession session : sessionsOf(username)) {
			try {
				session.invalidate();
			} catch (IllegalStateException e) {
				// already invalidated
			}
		}
	}

	private static boolean isSingleSession() {
		return "true".equalsIgnoreCase(Shark.getInstance().getProperties().getProperty("SingleSession"));
	}

	private static List<HttpSession> sessionsOf(String username) {
		return sessions.values().stream().filter(session -> username != null && username.equals(username(session)))
				.collect(Collectors.toList());
	}

	private static String username(HttpSession session) {
		try {
			return (String) session.getAttribute("username");
		} catch (IllegalStateException e) {
			return null;
		}
	}
}
