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
public enum FinishedUserActivityState implements UserActivityState {
	/**
	 * Skończone aktywności użytkownika.
	 */
	FINISHED("all", "Finished"),
	/**
	 * Nieudane skończone aktywności użytkownika.
	 */
	FAILED("failed", "Failed"),
	/**
	 * Udane skończone aktywności użytkownika.
	 */
	SUCCESSFUL("successful", "Successful"),
	/**
	 * Przetwarzane skończone aktywności użytkownika.
	 */
	PROCESSING("processing", "Processing");

	/**
	 * Ścieżka do adresu.
	 */
	private final String path;

	/**
	 * Nazwa stanu aktywności użytkownika.
	 */
	private final String value;
	
	/**
	 * Matches value ignoring case, not path or constant name. Null or no match gives null.
	 * "failed" resolves to FAILED through its value, but "all" gives null.
	 */
	@Nullable
	public static FinishedUserActivityState fromValue(String value){
		return Arrays.stream(FinishedUserActivityState.values())
			.filter(activityState -> activityState.getValue().equalsIgnoreCase(value))
			.findFirst()
			.orElse(null);
	}
}
