/*
 * Maps one row of pm_scheduled_task_email_notif: a typed address tied to one task, built through
 * the Lombok builder or the all-arguments constructor.
 */
package com.valdador.pwfl.administration.scheduledtask.email;

import com.talrarex.database.scheduledTasks.ScheduledTasksTable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An e-mail address a failed run of the task is mailed to.
 */
@Entity
@Table(name = "pm_scheduled_task_email_notif")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduledTaskEmailNotification {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_task_email_notif_seq")
	@SequenceGenerator(name = "pm_scheduled_task_email_notif_seq", sequenceName = "pm_scheduled_task_email_notif_seq", allocationSize = 1)
	private Long id;

	/**
	 * Many rows may point at the same task, one per address. The task link is required, so a row
	 * cannot be saved without it.
	 */
	@ManyToOne
	@JoinColumn(name = "scheduled_task_id", nullable = false)
	private ScheduledTasksTable task;

	/**
	 * The address is held as given; nothing here checks its form.
	 */
	private String email;
}
