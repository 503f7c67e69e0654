package com.talrarex.database;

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
 * An e-mail to a user or group ("*" for every participant) when a task of a process (or, with no
 * activity, any of its tasks) is created, closed or passes its deadline (sNotificationType).
 */
@Entity
@Table(name = "pm_emailnotifications")
@Getter
@Setter
@NoArgsConstructor
public class EmailNotificationTable {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_emailnotifications_seq")
	@SequenceGenerator(name = "pm_emailnotifications_seq", sequenceName = "pm_emailnotifications_seq", allocationSize = 1)
	private Long id;

	@Column(name = "processdefid")
	private String sProcessDefId;

	@Column(name = "activitydefid")
	private String sActivityDefId;

	@Column(name = "username")
	private String sUserName;

	@Column(name = "notificationtype")
	private String sNotificationType;

	@Column(name = "isgroup")
	private String sIsGroup;

	public EmailNotificationTable(String sProcessDefId, String sActivityDefId, String sUserName, String sNotificationType,
			String sIsGroup) {
		this.sProcessDefId = sProcessDefId;
		this.sActivityDefId = sActivityDefId;
		this.sUserName = sUserName;
		this.sNotificationType = sNotificationType;
		this.sIsGroup = sIsGroup;
	}
}
