/*
 * Maps one row of pm_scheduled_task_components, which links a scheduled task id to the id of the
 * plug-in it belongs to.
 */
package com.valdador.pwfl.administration.scheduledtask.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The plug-in whose scheduled task component a task runs.
 */
@Entity
@Table(name = "pm_scheduled_task_components")
@Getter
@Setter
@NoArgsConstructor
public class ScheduledTaskComponentEntity {

	/**
	 * With an allocation size of 1, each new row takes its id straight from the sequence, so every
	 * insert makes one sequence call.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_task_components_seq")
	@SequenceGenerator(name = "pm_scheduled_task_components_seq", sequenceName = "pm_scheduled_task_components_seq", allocationSize = 1)
	private Long id;

	/**
	 * This column is unique and required, so a task has at most one such row.
	 */
	@Column(unique = true, nullable = false)
	private Long scheduledTaskId;

	private String pluginId;

	public ScheduledTaskComponentEntity(Long scheduledTaskId, String pluginId) {
		this.scheduledTaskId = scheduledTaskId;
		this.pluginId = pluginId;
	}
}
