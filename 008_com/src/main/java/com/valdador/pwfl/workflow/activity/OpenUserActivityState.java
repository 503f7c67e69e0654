package com.valdador.pwfl.workflow.activity;

import java.util.Arrays;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Typ wyliczeniowy dla stanów aktywności użytkownika w systemie.
 */
@Getter
@AllArgsConstructor
public enum OpenUserActivityState implements UserActivityState {
	/**
	 * Otwarte aktywności użytkownika.
	 */
	OPEN("all", "Open"),
	/**
	 * Nowe otwarte aktywności użytkownika.
	 */
	NEW("new", "New"),
	/**
	 * Rozpoczęte otwarte aktywności użytkownika.
	 */
	RUNNING("running", "Running"),
	/**
	 * Otwarte aktywności użytkownika oczekujące na wykonanie.
	 */
	WAITING_TO_START("waitingToStart", "WaitingToStart"),
	/**
	 * Otwarte aktywności użytkownika w zastępstwie.
	 */
	IN_SUBSTITUTION("inSubstitution", "InSubstitution"),
	/**
	 * Otwarte aktywności użytkownika po przekroczeniu deadline'a.
	 */
	EXCEEDED_DEADLINE("exceededDeadline", "ExceededDeadline");

	/**
	 * Ścieżka do adresu.
	 */
	private final String path;

	/**
	 * Nazwa stanu aktywności użytkownika.
	 */
	private final String value;
	
	/**
	 * Matches value ignoring case, so "waitingToStart", the path of WAITING_TO_START, also
	 * resolves, while "all" returns null rather than OPEN. Null input gives null, because
	 * equalsIgnoreCase(null) is false.
	 */
	@Nullable
	public static OpenUserActivityState fromValue(String value){
		return Arrays.stream(OpenUserActivityState.values())
			.filter(activityState -> activityState.getValue().equalsIgnoreCase(value))
			.findFirst()
			.orElse(null);
	}
}
