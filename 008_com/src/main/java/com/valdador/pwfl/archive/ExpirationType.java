/*
 * Expiration modes, each with a translation key for display text and a short code in value.
 */
package com.valdador.pwfl.archive;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ExpirationType {

	DAY_COUNT("Liczba_dni", "dayCnt"),
	END_DAY("Do_dnia", "endDay"),
	PERIOD("Okres", "period");
	
	private final String translationKey;
	private final String value;

	
}
