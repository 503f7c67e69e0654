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
 * A recipient of a notification definition: who gets it ("user", "group", "participant", ... in
 * recipientType, the user or group in recipientVal), or, when excluded ("true"), who does not.
 */
@Entity
@Table(name = "pm_notificationrecipient")
@Getter
@Setter
@NoArgsConstructor
public class NotificationRecipientTable {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notificationrecipient_seq")
	@SequenceGenerator(name = "pm_notificationrecipient_seq", sequenceName = "pm_notificationrecipient_seq", allocationSize = 1)
	private Long id;

	private String notificationDefId;

	private String recipientType;

	private String recipientVal;

	private String excluded;

	public NotificationRecipientTable(String notificationDefId, String recipientType, String recipientVal, String excluded) {
		this.notificationDefId = notificationDefId;
		this.recipientType = recipientType;
		this.recipientVal = recipientVal;
		this.excluded = excluded;
	}
}
