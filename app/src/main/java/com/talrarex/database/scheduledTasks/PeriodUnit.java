package com.talrarex.database.scheduledTasks;

/**
 * The unit of a scheduled task's period. Each unit is the API's unit of the same name (its name in
 * the audit and its length), a month counting 30 days.
 */
public enum PeriodUnit {
	MINUTES(com.valdador.pwfl.web.controller.api.scheduledtasks.dto.PeriodUnit.MINUTES),
	HOURS(com.valdador.pwfl.web.controller.api.scheduledtasks.dto.PeriodUnit.HOURS),
	DAYS(com.valdador.pwfl.web.controller.api.scheduledtasks.dto.PeriodUnit.DAYS),
	MONTHS(com.valdador.pwfl.web.controller.api.scheduledtasks.dto.PeriodUnit.MONTHS);

	private final com.valdador.pwfl.web.controller.api.scheduledtasks.dto.PeriodUnit unit;

	PeriodUnit(com.valdador.pwfl.web.controller.api.scheduledtasks.dto.PeriodUnit unit) {
		this.unit = unit;
	}

	/**
	 * The largest unit that divides a period given in milliseconds.
	 */
	public static PeriodUnit of(long milliseconds) {
		return valueOf(com.valdador.pwfl.web.controller.api.scheduledtasks.dto.PeriodUnit.estimateUnit(milliseconds).name());
	}

	public String getAuditKey() {
		return unit.getUnitName();
	}

	public long getMilliseconds() {
		return unit.getUnitPeriodMilliseconds();
	}
}
