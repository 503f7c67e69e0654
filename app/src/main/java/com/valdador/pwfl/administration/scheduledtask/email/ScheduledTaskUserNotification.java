/*
 * Maps one row of pm_scheduled_task_user_notif, which links an existing user to a task. Unlike the
 * address rows, it stores no text of its own, only the two foreign keys beside its sequence id.
 */
package com.valdador.pwfl.administration.scheduledtask.email;

import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.user.User;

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
 * A user a failed run of the task is mailed to, at the user's e-mail address.
 */
@Entity
@Table(name = "pm_scheduled_task_user_notif")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduledTaskUserNotification {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_task_user_notif_seq")
	@SequenceGenerator(name = "pm_scheduled_task_user_notif_seq", sequenceName = "pm_scheduled_task_user_notif_seq", allocationSize = 1)
	private Long id;

	/**
	 * The task is required, and many user rows may share one task.
	 */
	@ManyToOne
	@JoinColumn(name = "scheduled_task_id", nullable = false)
	private ScheduledTasksTable task;

	/**
	 * The user is required, and the same user may be linked to many tasks, one row for each.
	 */
	@ManyToOne
	@JoinColumn(name = "user_id", nullable = false)
	private User user;
}
