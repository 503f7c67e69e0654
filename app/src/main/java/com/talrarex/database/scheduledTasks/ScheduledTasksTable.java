package com.talrarex.database.scheduledTasks;

import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskUserNotification;
import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A scheduled task: the class and method (or the scheduled task component) it runs with its
 * parameters, how its runs are planned (once, every period, at the end of the month, by a CRON
 * expression; within working hours), its first, next and last run, whether it runs now, keeps a
 * history of its runs, and whom a failed run is mailed to.
 */
@Entity
@Table(name = "pm_scheduled_tasks")
@Getter
@Setter
@NoArgsConstructor
public class ScheduledTasksTable {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_tasks_seq")
	@SequenceGenerator(name = "pm_scheduled_tasks_seq", sequenceName = "pm_scheduled_tasks_seq", allocationSize = 1)
	private Long id;

	/** The task's id across systems (configuration transfer). */
	private String staticId;

	private String name;

	@Column(length = 4000)
	private String description;

	private Boolean is_active;

	private Boolean is_processing;

	private String class_name;

	private String method_name;

	@Enumerated(EnumType.STRING)
	private PlanMode planMode;

	private Date first_run;

	private Date next_run;

	private Date last_run;

	private Long periodValue;

	@Enumerated(EnumType.STRING)
	private PeriodUnit periodUnit;

	private Boolean saveHistory;

	private Integer startingHour;

	private Integer endingHour;

	private Long maxWorkingMinutes;

	private Integer daysFromMonthEnd;

	private Integer targetHour;

	private Integer targetMinute;

	private String cronExpression;

	@ManyToOne
	private ScheduledTaskCategory category;

	@OneToMany(mappedBy = "scheduled_task", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("parameter_position")
	private List<ScheduledTasksParametersTable> scheduled_tasks_parameters = new ArrayList<>();

	@OneToMany(mappedBy = "task", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ScheduledTaskUserNotification> userNotifications = new ArrayList<>();

	@OneToMany(mappedBy = "task", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ScheduledTaskEmailNotification> emailNotifications = new ArrayList<>();

	/**
	 * A task run every period (in milliseconds; none or 0: once), without history or category.
	 */
	public ScheduledTasksTable(String name, String description, boolean active, String className, String methodName,
			Date firstRun, Date nextRun, Date lastRun, long period) {
		this(name, description, active, className, methodName, firstRun, nextRun, lastRun, false, period, false, null);
	}

	public ScheduledTasksTable(String name, String description, boolean active, String className, String methodName,
			Date firstRun, Date nextRun, Date lastRun, boolean runOnce, long period, boolean saveHistory,
			ScheduledTaskCategory category) {
		this(name, description, active, className, methodName, runOnce || period <= 0 ? PlanMode.RUN_ONCE : PlanMode.PERIODIC,
				firstRun, nextRun, lastRun, null, saveHistory, category);
		if (period > 0) {
			this.periodUnit = PeriodUnit.of(period);
			this.periodValue = period / periodUnit.getMilliseconds();
		}
	}

	public ScheduledTasksTable(String name, String description, Boolean active, String className, String methodName,
			PlanMode planMode, Date firstRun, Date nextRun, Date lastRun, Long periodValue, Boolean saveHistory,
			ScheduledTaskCategory category) {
		this.staticId = UUID.randomUUID().toString();
		this.name = name;
		this.description = description;
		this.is_active = active;
		this.is_processing = false;
		this.class_name = className;
		this.method_name = methodName;
		this.planMode = planMode;
		this.first_run = firstRun;
		this.next_run = nextRun;
		this.last_run = lastRun;
		this.periodValue = periodValue;
		this.saveHistory = saveHistory;
		this.category = category;
	}

	/** The period in milliseconds, none without a period. */
	public Long getPeriod_miliseconds() {
		return periodValue == null || periodUnit == null ? null : periodValue * periodUnit.getMilliseconds();
	}

	public Boolean getRun_once() {
		return planMode == PlanMode.RUN_ONCE;
	}
}
