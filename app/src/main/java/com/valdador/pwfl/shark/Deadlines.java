package com.valdador.pwfl.shark;

import org.enhydra.shark.Shark;

/**
 * The deadlines of the activities the engine runs.
 */
public class Deadlines {

	/**
	 * Lets the engine raise the deadlines of activities whose time limit has passed.
	 */
	public void checkDeadlines() throws Exception {
		Shark.getInstance().getAdminInterface().getDeadlineAdministration().checkDeadlines();
	}
}
