package com.valdador.pwfl.client.umowy;

/*
 * Klasa zawiera proponowane nazwy atrybutów dla dokumentów dodawanych do decedka o nazwie Dokumenty Umowy 
 */
public class NazwyDokumentyUmowy {
	/**
	 * Display names of a document class and its attributes, not the form ids in IdUmowy.
	 */
	public static final String NAZWA_KLASY = "Dokumenty Umowy";
	public static final String SPOLKA_SYMBOL = "Spółka symbol";
	public static final String NR_UMOWY = "Nr umowy";
	public static final String TYP_UMOWY = "Typ umowy";
	public static final String ID_UMOWY = "Id umowy";
	public static final String DOSTAWCA = "Dostawca";
	public static final String PRZEDMIOT_UMOWY = "Przedmiot umowy";
	public static final String NR_DOSTAWCY = "Nr dostawcy";
	public static final String UMOWA_ANEKS = "Umowa Aneks";
}
