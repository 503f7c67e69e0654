package com.talrarex.database.notifications;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The texts of the notifications sent to users for a process definition (or "default_configuration") in one
 * language: when the process ends, when an activity ends and when an activity is delivered.
 */
@Entity
@Table(name = "pm_notification_configuration")
@Getter
@Setter
public class NotificationConfiguration {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notification_configuration_seq")
	@SequenceGenerator(name = "pm_notification_configuration_seq", sequenceName = "pm_notification_configuration_seq", allocationSize = 1)
	private Long id;

	private String processDefId;

	private String lang;

	@Column(length = 4000)
	private String processEnd;

	@Column(length = 4000)
	private String activityEnd;

	@Column(length = 4000)
	private String activityDeliver;

	private Boolean enabled = false;
}
