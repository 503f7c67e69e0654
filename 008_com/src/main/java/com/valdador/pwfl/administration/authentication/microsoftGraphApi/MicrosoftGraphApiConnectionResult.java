/*
 * Outcome of a Microsoft Graph connection attempt, made of a success flag plus three message
 * lists. The static factories set the flag: success and warning variants set it true and error
 * variants set it false, so warnings never mark a failure. String factories wrap one message into
 * a list; List factories store the caller's list as passed.
 */
package com.valdador.pwfl.administration.authentication.microsoftGraphApi;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class MicrosoftGraphApiConnectionResult {
	private boolean success;
	private List<String> successMessages;
	private List<String> warningMessages;
	private List<String> errorMessages;

	/**
	 * Turns each null message into an empty list and any other message into a one-element list.
	 * For example, error("x") yields empty success and warning lists and errorMessages ["x"].
	 */
	public MicrosoftGraphApiConnectionResult(boolean success, String successMessage, String warningMessage, String errorMessage) {
		this(success,
				successMessage == null ? Collections.emptyList() : Collections.singletonList(successMessage),
				warningMessage == null ? Collections.emptyList() : Collections.singletonList(warningMessage),
				errorMessage == null ? Collections.emptyList() : Collections.singletonList(errorMessage));
	}

	public static MicrosoftGraphApiConnectionResult success() {
		return new MicrosoftGraphApiConnectionResult(true, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
	}

	public static MicrosoftGraphApiConnectionResult success(String message) {
		return new MicrosoftGraphApiConnectionResult(true, message, null, null);
	}

	/**
	 * The given list becomes successMessages as passed, without copying; a null list stays null.
	 */
	public static MicrosoftGraphApiConnectionResult success(List messages) {
		return new MicrosoftGraphApiConnectionResult(true, messages, Collections.emptyList(), Collections.emptyList());
	}

	/**
	 * Still counts as success; only warningMessages holds the message.
	 */
	public static MicrosoftGraphApiConnectionResult warning(String message) {
		return new MicrosoftGraphApiConnectionResult(true, Collections.emptyList(), Collections.singletonList(message), Collections.emptyList());
	}

	public static MicrosoftGraphApiConnectionResult warning(List messages) {
		return new MicrosoftGraphApiConnectionResult(true, Collections.emptyList(), messages, Collections.emptyList());
	}

	/**
	 * Routed through the String constructor, so the two null arguments become empty lists.
	 */
	public static MicrosoftGraphApiConnectionResult error(String message) {
		return new MicrosoftGraphApiConnectionResult(false, null, null, message);
	}

	public static MicrosoftGraphApiConnectionResult error(List messages) {
		return new MicrosoftGraphApiConnectionResult(false, Collections.emptyList(), Collections.emptyList(), messages);
	}
}
