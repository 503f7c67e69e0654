package com.valdador.pwfl.enhydra.shark.state;

import com.valdador.pwfl.config.database.DatabaseConfig;

import org.springframework.stereotype.Component;

/**
 * Whether the states of the program's threads are logged, as the threads monitoring settings of
 * the home directory give it.
 */
@Component
public class ThreadStateManager {

	private volatile DatabaseConfig.ThreadsMonitoring threadsMonitoring;

	public void enableThreadStateLogging(DatabaseConfig.ThreadsMonitoring threadsMonitoring) {
		this.threadsMonitoring = threadsMonitoring;
	}

	public boolean isThreadStateLoggingEnabled() {
		return threadsMonitoring != null;
	}
}
