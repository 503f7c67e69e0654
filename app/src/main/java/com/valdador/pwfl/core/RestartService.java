package com.valdador.pwfl.core;

import org.springframework.stereotype.Service;

/**
 * Restarts the web application (its startup sequence runs again) where the program's host says
 * how: the embedded start hands in the reload of its context. Elsewhere no restart is offered.
 */
@Service
public class RestartService {

	private static volatile Runnable restarter;

	/** Called by the host that runs the web application, with the way to restart it. */
	public static void setRestarter(Runnable restarter) {
		RestartService.restarter = restarter;
	}

	public boolean isRestartSupported() {
		return restarter != null;
	}

	/** Starts the restart in a thread of its own, so that the request that asked for it can end. */
	public void restartAsync() {
		Runnable restart = restarter;
		if (restart == null) {
			throw new IllegalStateException("The program's host offers no restart");
		}
		Thread thread = new Thread(restart, "pwfl-restart");
		thread.setDaemon(true);
		thread.start();
	}
}
