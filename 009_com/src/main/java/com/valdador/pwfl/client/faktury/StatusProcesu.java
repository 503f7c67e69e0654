/*
 * Holds the status texts a process can carry, as full readable Polish phrases. Anything comparing
 * a stored status against these constants depends on the exact text, including letters with
 * diacritics, so the source encoding must keep them unchanged.
 */
package com.valdador.pwfl.client.faktury;

public class StatusProcesu {

	/**
	 * Acceptance levels run from five down to two; no constant exists for level one.
	 */
	public static final String STATUS_AKCEPTACJI_P5 = "W akceptacji poziomu piątego";
	public static final String STATUS_AKCEPTACJI_P4 = "W akceptacji poziomu czwartego";
	public static final String STATUS_AKCEPTACJI_P3 = "W akceptacji poziomu trzeciego";
	public static final String STATUS_AKCEPTACJI_P2 = "W akceptacji poziomu drugiego";
	public static final String STATUS_W_REJESTRACJI = "W rejestracji";
	public static final String STATUS_W_MODYFIKACJI_REJESTRACJI = "W modyfikacji rejestracji";
	/**
	 * This line declares two constants, the faulty barcode status and the waiting-for-booking
	 * status.
	 */
	public static final String STATUS_BLEDNY_BARCODE = "Błędny BARCODE"; public static final String STATUS_OCZEKIWANIE_NA_KSIEGOWANIE = "Oczekiwanie na księgowanie";
	public static final String STATUS_W_AKCEPTACJI_KSIEGOWEJ = "W akceptacji księgowej";
	public static final String STATUS_W_REJESTRACJI_DOKUMENTU = "W rejestracji dokumentu";

	public static final String STATUS_DANE_ZAPISANE_W_WIDOKU = "Dane nagłówka zapisane w widoku";
	public static final String STATUS_DANE_NIE_ZAPISANE_W_WIDOKU = "Dane nagłówka nie zapisane w widoku";
	public static final String STATUS_ANULOWANY = "Anulowany";
	public static final String STATUS_ZAKONCZONY = "Zakończony";

}
