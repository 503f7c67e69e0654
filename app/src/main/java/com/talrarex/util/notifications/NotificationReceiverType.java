/*
 * The kinds of notification receiver, with a case-insensitive lookup by name.
 */
package com.talrarex.util.notifications;

import java.util.Arrays;

public enum NotificationReceiverType {
	USER;

	/**
	 * The type by its name, ignoring case.
	 */
	public static NotificationReceiverType getForString(String type) {
		// "user" or "User" gives USER; a null or unknown name throws IllegalArgumentException.
		return Arrays.stream(values()).filter(value -> value.name().equalsIgnoreCase(type)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Unknown notification receiver type [" + type + "]"));
	}
}
