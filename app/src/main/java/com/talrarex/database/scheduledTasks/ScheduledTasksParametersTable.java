package com.talrarex.database.scheduledTasks;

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
 * A parameter of a scheduled task: the Java type of the method's parameter at its position and the
 * value as text (an array as a JSON array; a component's parameter as JSON with the parameter's id).
 */
@Entity
@Table(name = "pm_scheduled_tasks_parameters")
@Getter
@Setter
@NoArgsConstructor
public class ScheduledTasksParametersTable {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_tasks_parameters_seq")
	@SequenceGenerator(name = "pm_scheduled_tasks_parameters_seq", sequenceName = "pm_scheduled_tasks_parameters_seq", allocationSize = 1)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "scheduled_task_id", nullable = false)
	private ScheduledTasksTable scheduled_task;

	private String parameter_type;

	@Column(columnDefinition = "text")
	private String parameter_value;

	private Integer parameter_position;

	public ScheduledTasksParametersTable(ScheduledTasksTable scheduled_task, String parameter_type, String parameter_value,
			Integer parameter_position) {
		this.scheduled_task = scheduled_task;
		this.parameter_type = parameter_type;
		this.parameter_value = parameter_value;
		this.parameter_position = parameter_position;
	}
}
