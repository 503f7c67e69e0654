/*
 * Holds the string keys shared by the contract form, its data choosers, the setter and the process
 * tasks. One constant can name a form criterion, a process-context variable or a role, so changing
 * a value changes what every reader looks up.
 */
package com.valdador.pwfl.client.umowy;

/**
 * This class contains element ids for form on client
 */
public class IdUmowy {
	
	public static final String SPOLKA = "spolka";
	public static final String SPOLKA_SYMBOL = "spolka_symbol";
	/**
	 * Read as a criteria key in DCSpolka and as a process-context key in StartProcess, so the form
	 * field and the process variable must share this value.
	 */
	public static final String REJESTRUJACY_UMOWE_LOGIN = "rejestrujacy_umowe_logi";
	public static final String REJESTRUJACY_UMOWE = "rejstrujacy_umowe";
	/**
	 * Passed as the role name when the registering user's companies are looked up.
	 */
	public static final String REJESTRUJACY_UMOWE_ROLA = "rejestrujacy_umowe";
	public static final String OSOBA_ODPOWIEDZIALNA_ROLA = "um_osoba_odpowiedzialna";
	public static final String UMOWA_ANEKS = "umowa_aneks";
	public static final String SPOSOB_ZAMKNIECIA_UMOWY = "sposob_zamkniecia_umowy";
	public static final String NR_UMOWY = "nr_umowy";
	public static final String NR_ANEKS = "nr_aneksu";
	public static final String NR_UMOWY_PIERW = "nr_umowy_dok_pierw";
	public static final String TYP_UMOWY = "typ_umowy";
	public static final String ID_UMOWY = "id_umowy";
	public static final String PROCESS_DEF_ID = "proces_umo";
	public static final String PROCESS_DEF_OLD_ID = "ie_umowy";
	public static final String POTWIERDZENIE_REJESTRACJI_UMOWY_DEF = "potwierdzenie_rejestracji_umowy";
	public static final String REJESTRACJA_UMOWY_DEF = "rejestracja_umowy";
	public static final String LINK_DO_UMOWY = "link_do_umowy";
	public static final String DOSTAWCA = "dostawca";
	public static final String PRZEDMOIT_UMOWY = "przedmiot_umowy";

}
