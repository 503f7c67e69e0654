/*
 * Holds one recipient of a process notification from a synchronization snapshot, its type, value
 * and excluded flag as strings, and builds a new NotificationRecipientTable row from these three
 * fields alone.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

import com.talrarex.database.NotificationRecipientTable;

import lombok.Getter;
import lombok.Setter;

/**
 * A recipient of a process notification.
 */
@Getter
@Setter
public class ProcessNotificationRecipientSnapshot {

	private String recipientType;

	private String recipientVal;

	private String excluded;

	public NotificationRecipientTable newEntity() {
		NotificationRecipientTable entity = new NotificationRecipientTable();
		entity.setRecipientType(recipientType);
		entity.setRecipientVal(recipientVal);
		entity.setExcluded(excluded);
		return entity;
	}
}
