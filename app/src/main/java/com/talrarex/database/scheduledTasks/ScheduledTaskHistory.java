package com.talrarex.database.scheduledTasks;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One run of a scheduled task that keeps its history: when it started and finished, whether it
 * succeeded and its result (the value returned, or the failure).
 */
@Entity
@Table(name = "pm_scheduled_tasks_history")
@Getter
@Setter
@NoArgsConstructor
public class ScheduledTaskHistory {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_tasks_history_seq")
	@SequenceGenerator(name = "pm_scheduled_tasks_history_seq", sequenceName = "pm_scheduled_tasks_history_seq", allocationSize = 1)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "scheduled_task_id", nullable = false)
	private ScheduledTasksTable task;

	private Date startDate;

	private Date finishDate;

	private boolean success;

	@Column(columnDefinition = "text")
	private String result;

	public ScheduledTaskHistory(ScheduledTasksTable task, Date startDate) {
		this.task = task;
		this.startDate = startDate;
	}
}
