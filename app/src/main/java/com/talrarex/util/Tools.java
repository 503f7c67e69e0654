package com.talrarex.util;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightsManager;
import com.valdador.pwfl.administration.email.EmailMessage;
import com.valdador.pwfl.administration.email.EmailService;
import com.valdador.pwfl.administration.user.User;
import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.variable.format.DisplayValueBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.MimetypesFileTypeMap;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.TypeMismatchException;

/**
 * Helpers the program's code shares.
 */
public final class Tools {

	private static final Logger log = LoggerFactory.getLogger(Tools.class);

	private static final Pattern JAVA_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
	private static final Pattern CHARACTER_REFERENCE = Pattern.compile("&#(\\d+);?");

	/** The MIME types of files by their names' extensions (the activation framework's mime.types). */
	public static final MimetypesFileTypeMap MIMETYPES_FILE_TYPE_MAP = new MimetypesFileTypeMap();

	private Tools() {
	}

	/** Adds a row for each user and each group granted the right at this very level, under the area's label. */
	public static ArrayList AddRightsToSystemRights(Session session, String rightLevel, String label, ArrayList rows) {
		for (boolean isGroup : new boolean[] { false, true }) {
			for (String resource : RightsManager.getResources(session, rightLevel, isGroup, Right.FULL)) {
				SystemProtectionFlat row = new SystemProtectionFlat(resource, isGroup);
				row.getModules().add(label);
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds the area's label to the row of each user and each group granted the right at this very level. */
	public static HashMap AddRightsToFlatSystemRights(Session session, String rightLevel, String label, HashMap users) {
		for (boolean isGroup : new boolean[] { false, true }) {
			for (String resource : RightsManager.getResources(session, rightLevel, isGroup, Right.FULL)) {
				((SystemProtectionFlat) users.computeIfAbsent(isGroup + ":" + resource, key -> new SystemProtectionFlat(resource, isGroup)))
						.getModules().add(label);
			}
		}
		return users;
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

	/** The text with its Java escapes of characters (\\u0105) replaced by the characters; null stays null. */
	public static String decodeJavaUTF8String(String text) {
		return replace(text, JAVA_ESCAPE, 16);
	}

	/** The text with each character outside ASCII written as its Java escape (\\u0105). */
	public static String encodeJavaUTF8String(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder encoded = new StringBuilder();
		for (char c : text.toCharArray()) {
			encoded.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return encoded.toString();
	}

	/** The text's UTF-8 bytes in Base64, as links carry a file's id. */
	public static String encodeStringBase64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeStringBase64(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

	/** The text with its numeric character references (&#261;) replaced by the characters; null stays null. */
	public static String decodeUTF8String(String text) {
		return replace(text, CHARACTER_REFERENCE, 10);
	}

	private static String replace(String text, Pattern codes, int radix) {
		if (text == null) {
			return null;
		}
		Matcher matcher = codes.matcher(text);
		StringBuilder decoded = new StringBuilder();
		while (matcher.find()) {
			matcher.appendReplacement(decoded, Matcher.quoteReplacement(character(matcher.group(1), radix, matcher.group())));
		}
		return matcher.appendTail(decoded).toString();
	}

	private static String character(String digits, int radix, String reference) {
		try {
			int codePoint = Integer.parseInt(digits, radix);
			return Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : reference;
		} catch (NumberFormatException e) {
			return reference;
		}
	}

	/** The process's name with its name mask translated (LanguageUtils.getProcessName). */
	public static String getProcessName(I18Nxpdl xpdl, String processName, String processDefId) {
		return LanguageUtils.getProcessName(xpdl, processName, processDefId);
	}

	/** The user's first and last name, or the login itself when no such user exists (DisplayValueBuilder). */
	public static String GetRealUserName(String userName) {
		return SpringContext.getBean(DisplayValueBuilder.class).buildUserRealName(userName);
	}
}
