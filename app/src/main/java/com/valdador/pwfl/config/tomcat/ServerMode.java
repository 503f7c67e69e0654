package com.valdador.pwfl.config.tomcat;

/**
 * The role of this server among servers sharing one database: the master runs the system-wide
 * timers and scheduled tasks, a slave does not.
 */
public enum ServerMode {
	MASTER,
	SLAVE
}
