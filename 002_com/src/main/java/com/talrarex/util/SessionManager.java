/*
 * Tracks HTTP sessions in two places. A servlet-context attribute "activeUsers" maps session id to
 * HttpSession and is filled by onCreate and drained by onDestroy. A static per-tenant map holds
 * each username's current session id and is filled by registrateUser. The static initializer reads
 * SingleSession and creates one inner map per configured client; lookups for any other tenant
 * return null and the calling method then throws NullPointerException. Registration and
 * destruction take the tenant from the session's "tenant" attribute, while isLoggedIn,
 * getLoggedUsers and the username-based invalidateSession use TenancyContext.
 */
package com.talrarex.util;

import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class SessionManager {
	
	private static Logger log = Logger.getLogger(SessionManager.class);
	/**
	 * Outer key is the client id; each inner map holds username to session id, at most one entry
	 * per user.
	 */
	private static Map<String, Map<String, String>> activeUserSession = new ConcurrentHashMap<String, Map<String, String>>();
	/**
	 * True only when SingleSession equals "true" ignoring case.
	 */
	private static boolean enabled = false;
	
	/**
	 * Blok inicjalizujący. Sprawdzamy tutaj zmienną SingleSession z
	 * ustawień Shark i jeśli jest ustawiona na true ustawiamy enabled
	 * na true. Tworzymy też mapy sesji dla każdego klienta.
	 */
	static {
		String singleSession = Shark.getInstance().getProperties().
				getProperty("SingleSession");
		if (singleSession != null &&
				singleSession.compareToIgnoreCase("true") == 0) {
			enabled = true;
			log.info("Utrzymywanie pojedynczej sesji dla jednego "
					+ "uzytkownika zostalo wlaczone");
		}
		for (Client client : Configuration.getInstance().getClients()) {
			activeUserSession.put(client.getId(), 
					new ConcurrentHashMap<String, String>());
		}

	}
	
	/**
	 * Synchronized so that only one thread installs the context map when it is absent; the map
	 * installed here is a ConcurrentHashMap.
	 */
	public static synchronized void onCreate(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		Map<String, HttpSession> activeUsers = getActiveUsers(session);
		if (activeUsers == null) {
			setActiveUsers(session.getServletContext(), new ConcurrentHashMap<String, HttpSession>());
			activeUsers = getActiveUsers(session);
		}
		activeUsers.put(session.getId(), session);
		log.info("Stworzylem sesje uzytkownika o id: ".concat(session.getId()));
	}
	
	/**
	 * Without a context map, a throwaway HashMap makes destroyedSession null, so the per-user
	 * entry is kept. The two-argument remove drops the username only while it still points at this
	 * session id, so a newer session registered for the same user survives.
	 */
	public static void onDestroy(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		Map<String, HttpSession> activeUsers = getActiveUsers(session);
		if (activeUsers == null) {
			activeUsers = new HashMap<String, HttpSession>();
		}
		HttpSession destroyedSession = activeUsers.remove(session.getId());
		String username = (String) session.getAttribute("username");

		if (username != null && destroyedSession != null) {
			// Usuwamy uzytkownika z listy zalogowanych
			String clientId = (String) session.getAttribute("tenant");
			Map<String, String> activeUserSessionForClient = 
					activeUserSession.get(clientId);
			activeUserSessionForClient.remove(username, session.getId());		
		}
		log.info("Usunąłem sesje uzytkownika o id: ".concat(session.getId()));
	}
	
	/**
	 * Expects the "username" and "tenant" attributes to be set already. A different earlier
	 * session of the user is invalidated before the new id is stored; re-registering the same id
	 * only overwrites the entry.
	 */
	public static void registrateUser(HttpSession session) {
		String username = (String) session.getAttribute("username");
		String clientId = (String) session.getAttribute("tenant");
		String sessionId = session.getId();
		Map<String, String> activeUserSessionForClient = 
				activeUserSession.get(clientId);
		String oldSessionId = activeUserSessionForClient.get(username);
		if (oldSessionId != null 
				&& !oldSessionId.equals(sessionId)) {
			invalidateSession(session, oldSessionId);
		}
		activeUserSessionForClient.put(username, sessionId);
		log.info("Skojarzono użytkownika z sesją: ["
				.concat(clientId).concat("]").concat(username)
				.concat("@").concat(sessionId));
	}
	
	/**
	 * A null id throws IllegalArgumentException. With no context map, an empty HashMap is
	 * installed and nothing is invalidated. The session is invalidated only when SingleSession is
	 * on or the license maximum-active-sessions value is not a skip value according to
	 * LicenseVerificator.isParameterSkip.
	 */
	public static void invalidateSession(HttpSession session, String sessionIdToInvalidate) {
		Map<String, HttpSession> activeUsers = getActiveUsers(session);
		if (sessionIdToInvalidate == null) {
			throw new IllegalArgumentException("Podany uzytkownik nie zostal zarejestrowany w sesji");
		}
		if (activeUsers == null) {
			setActiveUsers(session.getServletContext(), new HashMap<String, HttpSession>());
			return;
		}
		HttpSession usersession = activeUsers.get(sessionIdToInvalidate);
		
		boolean isMaxActiveSessions = !LicenseVerificator.isParameterSkip(LicenseAccessor.getInstance().getMaxActiveSessions());
		
		if (usersession != null && (enabled || isMaxActiveSessions)) {
			usersession.invalidate();
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void invalidateSession(ServletContext servletContext, String username) {
		Map<String, HttpSession> activeUsers = (Map<String, HttpSession>) servletContext.getAttribute("activeUsers");
		Map<String, String> activeUserSessionForClient = activeUserSession.get(TenancyContext.getTenant().getIdentifier());
		String sessionId = activeUserSessionForClient.get(username);
		if (sessionId == null) {
			throw new IllegalArgumentException("Podany uzytkownik nie zostal zarejestrowany w sesji");
		}
		if (activeUsers == null) {
			setActiveUsers(servletContext, new HashMap<String, HttpSession>());
			return;
		}
		HttpSession usersession = activeUsers.get(sessionId);
		
		boolean isMaxActiveSessions = !LicenseVerificator.isParameterSkip(LicenseAccessor.getInstance().getMaxActiveSessions());
		
		if (usersession != null && (enabled || isMaxActiveSessions)) {
			usersession.invalidate();
		}
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String, HttpSession> getActiveUsers(HttpSession session) {
		ServletContext context = session.getServletContext();
		Map<String, HttpSession> activeUsers = (Map<String, HttpSession>) context.getAttribute("activeUsers");
		return activeUsers;
	}
	
	/**
	 * True while the user has a registered session id in the current tenant; onDestroy removes it.
	 */
	public static boolean isLoggedIn(String user) {
		Map<String, String> activeUserSessionForClient =  
				activeUserSession.get(TenancyContext.getTenant().getIdentifier());
			return activeUserSessionForClient.containsKey(user);
	}
	
	private static void setActiveUsers(ServletContext context, Map<String, HttpSession> activeUsers) {
		context.setAttribute("activeUsers", activeUsers);
	}
	
	/**
	 * Metoda do unieważnienia wszystkich sesji w aplikacji
	 * @param servletContext
	 */
	@SuppressWarnings("unchecked")
	public static void invalidateAllSessions(ServletContext servletContext){
		Map<String, HttpSession> activeUsers = 
				(Map<String, HttpSession>) servletContext.getAttribute("activeUsers");
		for (Map.Entry<String, HttpSession> entry : new HashMap<String, HttpSession>(activeUsers).entrySet()) {
			entry.getValue().invalidate();
		}
	}
	
	/**
	 * Returns the live key set of the tenant's map, so it reflects later logins and logouts, and
	 * removing from it changes the map.
	 */
	public static Set<String> getLoggedUsers() {
		Map<String, String> activeUserSessionForClient =  activeUserSession.get(TenancyContext.getTenant().getIdentifier());
		return  activeUserSessionForClient.keySet();
	}
}
