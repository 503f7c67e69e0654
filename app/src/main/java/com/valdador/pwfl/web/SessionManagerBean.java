package com.valdador.pwfl.web;

import com.talrarex.util.SessionManager;

import org.springframework.stereotype.Component;

/**
 * The sessions of the web application (SessionManager) for the beans that have them injected.
 */
@Component
public class SessionManagerBean {

	public void invalidateSession(String username, boolean force) {
		SessionManager.invalidateSession(username, force);
	}
}
