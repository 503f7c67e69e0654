/*
 * Nine fixed Polish status texts. Four are per-level values named P2 to P5, listed from P5 down.
 * Any code matching these texts depends on their exact characters, including diacritics, so the
 * file's encoding matters.
 */
package com.valdador.pwfl.client.zapotrzebowania;

public class StatusProcesu {
	
	public static final String STATUS_AKCEPTACJI_P5 = "W akceptacji poziomu piątego";
	public static final String STATUS_AKCEPTACJI_P4 = "W akceptacji poziomu czwartego";
	public static final String STATUS_AKCEPTACJI_P3 = "W akceptacji poziomu trzeciego";
	public static final String STATUS_AKCEPTACJI_P2 = "W akceptacji poziomu drugiego";
	public static final String STATUS_AKCEPTACJI_PRZELOZONEGO = "W akceptacji przełożonego";
	public static final String STATUS_PRZYJECIE_ZAMOWIENIA = "W przyjęciu zamówienia";
	public static final String STATUS_WNIOSKOWANIE_O_ZAKUP = "Wnioskowanie o zakup";
	public static final String STATUS_POTWIERDZENIE_ODBIORU_CZESCIOWEGO = "W potwierdzeniu odbioru częściowego";
	public static final String STATUS_ZAKONCZONY = "Zakończony";
	
}
