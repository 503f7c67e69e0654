package com.talrarex.util;

import com.valdador.pwfl.administration.email.EmailMessage;
import com.valdador.pwfl.administration.email.EmailService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.TypeMismatchException;

/**
 * Helpers the program's code shares.
 */
public final class Tools {

	private static final Logger log = LoggerFactory.getLogger(Tools.class);

	private Tools() {
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Whether the text converts to the type, e.g. "8080" to Long.
	 */
	public static boolean isParseableToType(String value, Class<?> type) {
		try {
			new SimpleTypeConverter().convertIfNecessary(value, type);
			return true;
		} catch (TypeMismatchException e) {
			return false;
		}
	}

	/**
	 * Tells each recipient by e-mail that the activity of the process waits for them; a recipient
	 * without an e-mail address is skipped.
	 */
	public static void sendNotifications(SharkTransaction transaction, String processId, String activityId,
			List<String> recipients) throws Exception {
		WfActivity activity = SharkFunctions.getWfActivity(transaction, processId, activityId);
		String processName = SharkFunctions.getWfProcess(transaction, processId).name();
		EmailService emailService = SpringContext.getBean(EmailService.class);
		for (String recipient : recipients) {
			User user = FinderFactory.getUserFinder().findByUserName(recipient);
			if (user == null || StringUtils.isBlank(user.getEmail())) {
				log.info("User [{}] has no e-mail address, no notification is sent", recipient);
				continue;
			}
			emailService.send(EmailMessage.builder().recipient(user.getEmail())
					.subject(processName + " - " + activity.name())
					.content(MessageHelper.getMessage("Zadania_przypisane_dla_uzytkownika") + " " + recipient + ": " + activity.name())
					.build());
		}
	}
}
