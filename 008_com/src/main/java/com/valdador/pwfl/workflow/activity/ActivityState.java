/*
 * Lists the states an activity can be in, each carrying the engine's dotted state text and a
 * number, and converts between text and constants in both directions. Six constants form an open
 * group (running, not started, suspended) and a closed group (completed, terminated, aborted).
 * PROCESSING has empty text and the number 0, so neither getState nor getSharkState handles it.
 */
package com.valdador.pwfl.workflow.activity;

public enum ActivityState {

	//otwarte
	RUNNING("open.running", 1000001),
	NOT_STARTED("open.not_running.not_started", 1000003),
	SUSPENDED("open.not_running.suspended", 1000005),
	//zamknięte
	COMPLETED("closed.completed", 1000007),
	TERMINATED("closed.terminated", 1000009),
	ABORTED("closed.aborted", 1000011),
	/**
	 * Nie mapuje się jeszcze na żaden stan silnika systemowego.
	 * Oznacza stan Przetwarzanie aktywności.
	 */
	PROCESSING("", 0);

	private String state;
	private long number;

	public String getStateText() {
		return state;
	}

	public long getStateNumber() {
		return number;
	}

	private ActivityState(String state, long number) {
		this.state = state;
		this.number = number;
	}

	/**
	 * Null gives null, and any text other than the six exact, case-sensitive strings throws
	 * IllegalArgumentException, including PROCESSING's empty text.
	 */
	public static ActivityState getState(String state) {
		if (state == null) {
			return null;
		}

		if (state.equals("open.running")) {
			return RUNNING;
		}
		if (state.equals("open.not_running.not_started")) {
			return NOT_STARTED;
		}
		if (state.equals("open.not_running.suspended")) {
			return SUSPENDED;
		}

		if (state.equals("closed.completed")) {
			return COMPLETED;
		}
		if (state.equals("closed.terminated")) {
			return TERMINATED;
		}
		if (state.equals("closed.aborted")) {
			return ABORTED;
		}
		throw new IllegalArgumentException("Nie obsługiwany stan: " + state);
	}

	/**
	 * state must not be null, since equals is called on it; PROCESSING counts as closed.
	 */
	public static boolean isOpen(ActivityState state) {
		if (state.equals(RUNNING) || state.equals(NOT_STARTED) || state.equals(SUSPENDED)) {
			return true;
		}
		return false;
	}

	/**
	 * Compares against the stored numbers: for example, 1000005 (SUSPENDED) is open, while 1000007
	 * (COMPLETED) and 0 (PROCESSING) are not.
	 */
	public static boolean isOpen(long state) {
		return ((state == RUNNING.number) || (state == NOT_STARTED.number) || (state == SUSPENDED.number));
	}

	/**
	 * Acts as the inverse of getState for the six engine-mapped constants; PROCESSING and null
	 * both fall to the else branch and throw.
	 */
	public static String getSharkState(ActivityState state) {
		if (state == NOT_STARTED) {
			return "open.not_running.not_started";
		} else if (state == ABORTED) {
			return "closed.aborted";
		} else if (state == COMPLETED) {
			return "closed.completed";
		} else if (state == RUNNING) {
			return "open.running";
		} else if (state == SUSPENDED) {
			return "open.not_running.suspended";
		} else if (state == TERMINATED) {
			return "closed.terminated";
		} else {
			throw new IllegalArgumentException("Nie obsługiwany stan: " + state);
		}
	}
}
