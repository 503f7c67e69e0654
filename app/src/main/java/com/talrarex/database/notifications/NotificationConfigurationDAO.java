package com.talrarex.database.notifications;

import com.talrarex.i18n.AbstractI18N;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The notifications' configurations of the process definitions, one for each of the system's languages.
 */
public final class NotificationConfigurationDAO {

	private NotificationConfigurationDAO() {
	}

	/** The stored configurations of the process definition. */
	public static List<NotificationConfiguration> get(String processDefId) {
		return TransactionWrapper.get().doInHibernateTransaction(session -> {
			return new ArrayList<>(session.createQuery("from NotificationConfiguration where processDefId = :processDefId order by lang",
					NotificationConfiguration.class).setParameter("processDefId", processDefId).list());
		});
	}

	/** Stores an empty configuration of the process definition in each of the system's languages. */
	public static List<NotificationConfiguration> createEmptyConfiguration(String processDefId) {
		return addMissingNotificationLocales(new ArrayList<>(), processDefId);
	}

	/** Stores an empty configuration for each of the system's languages the configurations lack; the new ones. */
	public static List<NotificationConfiguration> addMissingNotificationLocales(List<NotificationConfiguration> configurations,
			String processDefId) {
		Set<String> languages = configurations.stream().map(NotificationConfiguration::getLang).collect(Collectors.toSet());
		List<NotificationConfiguration> added = new ArrayList<>();
		for (Locale locale : AbstractI18N.getSupportedLocales()) {
			if (!languages.contains(locale.getLanguage())) {
				NotificationConfiguration configuration = new NotificationConfiguration();
				configuration.setProcessDefId(processDefId);
				configuration.setLang(locale.getLanguage());
				configuration.setProcessEnd("");
				configuration.setActivityEnd("");
				configuration.setActivityDeliver("");
				save(configuration);
				added.add(configuration);
			}
		}
		return added;
	}

	public static void save(NotificationConfiguration configuration) {
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			if (configuration.getId() == null) {
				session.save(configuration);
			} else {
				session.merge(configuration);
			}
		});
	}

	public static void delete(long id) {
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			NotificationConfiguration configuration = session.get(NotificationConfiguration.class, id);
			if (configuration != null) {
				session.delete(configuration);
			}
		});
	}
}
