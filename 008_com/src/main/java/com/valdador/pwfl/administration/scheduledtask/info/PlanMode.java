/*
 * Enumerates the four ways a scheduled task's run plan can be set.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

public enum PlanMode {
	RUN_ONCE,
	PERIODIC,
	AT_THE_END_OF_MONTH,
	CRON;

}
