/*
 * Maps rows of pm_scheduled_task_categories to a JPA entity with a sequence-assigned id. The name
 * constructor leaves the id null so that saving assigns it, and the no-argument constructor is the
 * one JPA needs.
 */
package com.talrarex.database.scheduledTasks;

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
 * A category the scheduled tasks are grouped in, by its unique name.
 */
@Entity
@Table(name = "pm_scheduled_task_categories")
@Getter
@Setter
@NoArgsConstructor
public class ScheduledTaskCategory {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_task_categories_seq")
	@SequenceGenerator(name = "pm_scheduled_task_categories_seq", sequenceName = "pm_scheduled_task_categories_seq", allocationSize = 1)
	private Long id;

	/**
	 * The column's constraints refuse a second category with the same name, or one without a name.
	 */
	@Column(unique = true, nullable = false)
	private String name;

	public ScheduledTaskCategory(String name) {
		this.name = name;
	}
}
