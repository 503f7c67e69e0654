/*
 * Six process states, each paired with a dotted state text and a numeric code. getState maps the
 * text back to a constant, and isOpen separates open states from closed ones.
 */
package com.valdador.pwfl.workflow.process;

/**
 * Klasa reprezentująca stany procesu.
 */
public enum ProcessState {
    /**
     * Proces uruchomiony.
     */
    RUNNING("open.running", 1_000_000L),
    /**
     * Proces nie został uruchomiony.
     */
    NOT_STARTED("open.not_running.not_started", 1_000_002L),
    /**
     * Proces zawieszony.
     */
    SUSPENDED("open.not_running.suspended", 1_000_004L),
    /**
     * Proces ukończony.
     */
    COMPLETED("closed.completed", 1_000_006L),
    /**
     * Proces zakończony.
     */
    TERMINATED("closed.terminated", 1_000_008L),
    /**
     * Proces przerwany.
     */
    ABORTED("closed.aborted", 1_000_010L);

    private String state;
    /**
     * The codes step by 2 from 1,000,000 in declaration order, so RUNNING is 1,000,000 and ABORTED
     * is 1,000,010.
     */
    private long number;

    /**
     * Null gives null. Any text other than the six exact, case-sensitive values throws
     * IllegalArgumentException; for example, open.Running is rejected.
     */
    public static ProcessState getState(String state) {
        if (state == null) {
            return null;
        }
        if (state.equals("open.running")) {
            return RUNNING;
        } else if (state.equals("open.not_running.not_started")) {
            return NOT_STARTED;
        } else if (state.equals("open.not_running.suspended")) {
            return SUSPENDED;
        } else if (state.equals("closed.completed")) {
            return COMPLETED;
        } else if (state.equals("closed.terminated")) {
            return TERMINATED;
        } else if (state.equals("closed.aborted")) {
            return ABORTED;
        }
        throw new IllegalArgumentException("Nie obsługiwany stan: " + state);
    }

    public String getStateText() {
        return state;
    }

    public long getStateNumber() {
        return number;
    }

    private ProcessState(String state, long number) {
        this.state = state;
        this.number = number;
    }

    /**
     * Open means RUNNING, NOT_STARTED or SUSPENDED, the three states whose text starts with open.
     * A null state throws NullPointerException.
     */
    public static boolean isOpen(ProcessState state) {
        if (state.equals(RUNNING) || state.equals(NOT_STARTED) || state.equals(SUSPENDED)) {
            return true;
        }
        return false;
    }
}
