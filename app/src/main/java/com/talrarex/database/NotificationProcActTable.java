/*
 * JPA entity for pm_notificationprocact that ties a notification definition to a process
 * definition, and optionally to one of its activities. All three links are plain string ids, not
 * mapped relations.
 */
package com.talrarex.database;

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
 * A process definition (and activity definition, "" for the whole process) that a notification
 * definition belongs to.
 */
@Entity
@Table(name = "pm_notificationprocact")
@Getter
@Setter
@NoArgsConstructor
public class NotificationProcActTable {

	/**
	 * With allocationSize = 1, each insert takes exactly one value from pm_notificationprocact_seq
	 * rather than a block reserved ahead.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notificationprocact_seq")
	@SequenceGenerator(name = "pm_notificationprocact_seq", sequenceName = "pm_notificationprocact_seq", allocationSize = 1)
	private Long id;

	/**
	 * The definition's id is held as a string, and nothing in this mapping ties it to a
	 * NotificationDefTable row.
	 */
	private String notificationDefId;

	private String processDefId;

	/**
	 * Holds "" when the row covers the whole process rather than one activity.
	 */
	private String activityDefId;

	public NotificationProcActTable(String notificationDefId, String processDefId, String activityDefId) {
		this.notificationDefId = notificationDefId;
		this.processDefId = processDefId;
		this.activityDefId = activityDefId;
	}
}
