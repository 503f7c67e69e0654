/*
 * Read-only snapshot of a scheduled task's settings and run state: target class and method, first,
 * next and last run dates, run-once flag, period length and category. Boolean fields are boxed, so
 * each may be null.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class ScheduledTaskInfo {

	private Long id;
	private String name;
	private String description;
	private Boolean isActive;
	private Boolean isProcessing;
	private Boolean saveHistory;
	private String className;
	private String methodName;
	private Date firstRun;
	private Date nextRun;
	private Date lastRun;
	private Boolean runOnce;
	private Long periodMiliseconds;
	private ScheduledTaskCategoryInfo category;

}
