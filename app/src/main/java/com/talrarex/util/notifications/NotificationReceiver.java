/*
 * An immutable pair naming who receives a notification and its type.
 */
package com.talrarex.util.notifications;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class NotificationReceiver {

	private final NotificationReceiverType type;

	private final String name;
}
