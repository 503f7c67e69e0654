package com.talrarex.util.notifications;

import com.talrarex.database.notifications.NotificationConfiguration;
import com.talrarex.database.notifications.NotificationConfigurationDAO;

/**
 * The users' notifications as the system's configuration sets them.
 */
public final class Helpers {

	/** The configuration that the notifications' global switch (NotificationConfigurationGridServlet's globalConfig) sets. */
	public static final String DEFAULT_CONFIGURATION = "default_configuration";

	private Helpers() {
	}

	/** Whether the global switch has turned the users' notifications on. */
	public static boolean isNotificationsEnabled() {
		return NotificationConfigurationDAO.get(DEFAULT_CONFIGURATION).stream().map(NotificationConfiguration::getEnabled)
				.anyMatch(Boolean.TRUE::equals);
	}
}
