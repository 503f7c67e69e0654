/*
 * Holds the string ids of form fields, roles, tasks, tables and document classes, so code refers
 * to them by constant instead of by literal. Most ids are single public constants. The arrays near
 * the end group ids into sets that callers can walk together, such as the fields checked for
 * changes or the columns of a decree, VAT or forwarding agents table. Some column ids are private
 * and can be reached only through those arrays.
 */
package com.valdador.pwfl.client.faktury;

public class IdFaktury {
	// **********************
	// IDs Of Elements
	// **********************

	// ------------------------
	// Okno Rejestratora
	// ------------------------
	public static final String NR_BARCODE = "nr_barcode";
	public static final String FAKTURA_SKANOWANA = "faktura_skanowana";
	
	public static final String SPOLKA = "spolka";
	public static final String SPOLKA_SYMBOL = "spolka_symbol";
	public static final String RECEPCJA_ROLA_ID = "recepcja";	
	public static final String REJESTRUJACY_LOGIN = "rejestrujacy_login";
	public static final String REJESTRUJACY = "rejestrujacy";
	/**
	 * The value ends in "logi", not "login", and lookups use the value as written.
	 */
	public static final String INNA_OSOBA_REJESTRUJACA_LOGIN = "osoba_rejestrujaca_logi";
	public static final String INNA_OSOBA_REJESTRUJACA = "osoba_rejestrujaca";
	public static final String OSOBA_MERYTORYCZNA_ROLA = "osoba_merytoryczna";
	public static final String KOD_UZYTKOWNIKA_AS = "kod_uzytkownika_as";

	public static final String KONTO = "konto";
	public static final String MPK = "mpk";
	/**
	 * KWOTA holds "a_kwota_netto", a different id from KWOTA_NETTO below, so the two constants are
	 * not interchangeable.
	 */
	public static final String KWOTA = "a_kwota_netto";
	public static final String KOD_DEPARTAMENTU = "kod_departamentu";
	public static final String ACT_SEGMENT = "act_segment";
	public static final String KONTRAKT = "kontrakt";
	public static final String PROCENT = "procent";
	public static final String OPIS = "opis_pozycja";

	/**
	 * PROJEKT holds the same value as OPIS, so both constants address the same element.
	 */
	public static final String PROJEKT = "opis_pozycja";
	public static final String POTWIERDZENIE_ODBIORU_ZADANIE_ID = "potwierdzenie_odboru";
	public static final String POTWIERDZENIE_ODBIORU_CZESCIOWEGO_ZADANIE_ID = "potwierdzenie_odboru_czesciowego";

	public static final String ID_ZAPOTRZEBOWANIA = "id_zapotrzebowania_zap";
	public static final String PRZELOZONY = "przelozony";
	public static final String PRZELOZONY_LOGIN = "przelozony_login";
	public static final String ZATWIERDZAJACY_MERYTORYCZNIE_LOGIN = "zatwierdzajacy_log";
	public static final String ZATWIERDZAJACY_MERYTORYCZNIE = "zatwierdzajacy";

	public static final String KWOTA_NETTO = "kwota_netto";
	public static final String KWOTA_BRUTTO = "kwota_brutto";
	public static final String KWOTA_DO_ZAPLATY = "kwota_do_zaplaty";
	public static final String STATUS_PROCESU = "status_procesu";
	public static final String KSIEGOWOSC_ROLA = "ksiegowosc";
	public static final String KSIEGOWOSC_LOGIN = "ksiegowosc_login";

	public static final String DATA_WYSTAWIENIA_DOKUMENT = "data_wystawienia_dokumentu";
	public static final String SZABLON_NUMERACJI = "szablon_numeracji";
	public static final String NIP = "nip";
	public static final String NR_DOKUMENTU = "nr_dokumentu";
	public static final String PROCESS_DEF_ID = "proces_fak";

	public static final String ID_DOKUMENTU = "id_dokumentu";
	public static final String NR_UMOWY = "nr_umowy";
	public static final String NR_LINI_ZAP ="nr_lini_tab";
	public static final String OPIS_MERYTORYCZNY_DEF_ID = "opis_dokumentu";

	public static final String DOSTAWCA = "dostawca";
	public static final String NR_DOSTAWCY = "nr_dostawcy";
	public static final String ADRES = "adres";
	public static final String KOD_KRAJU = "kod_kraju";
	public static final String KOD_KONTRAHENTA_AS = "kod_kontrahenta_as";

	public static final String TERMIN_WPLYWU_DOKUMENTU = "termin_wplywu_dokumentu";
	public static final String DATA_SPRZEDAZY = "data_sprzedazy";
	public static final String WARUNKI_PLATNOSCI = "warunki_platnosci";
	/**
	 * This value and LOKALIZACJA below start with a capital letter, unlike most ids here, and case
	 * is part of the string.
	 */
	public static final String TERMIN_PLATNOSCI = "Termin_platnosci";
	public static final String WALUTA = "kod_waluty";
	public static final String LOKALIZACJA = "Lokalizacja_zakladu";

	public static final String NR_FAKTURY_KORYGOWANEJ = "numer_faktury_korygowanej";
	public static final String DATA_FAKTURY_KORYGOWANEJ = "data_faktury_korygowane";
	public static final String KATEGORIA_DOKUMENTU = "kategoria_dokumentu";
	public static final String OPIS_DOKUMENTU_KOSZTOWEGO = "opis_fi";
	public static final String DOTYCZY_UMOWY = "dotyczy_umowy";
	/**
	 * Declared as Object, so passing it where a String is required needs a cast.
	 */
	public static final Object STATUS_TOLERANCJI = "status_tolerancji";
	public static final String ZASTEPSTWA_LISTA = "zastepstwa_lista";
	public static final String ZASTEPSTWA = "zastepstwa";
	
	public static final String TABELA_DEKRETACJA_FAKTURY_ID = "tabela_dekertacja_faktury";
	public static final String SZABLON_METRYCZKI_FAKTURY_BEZ_SPOLKI = "_SZABLON_FAKTURY";
	/**
	 * This literal and TABELA_SPEDYTORÓW contain Polish letters, so the source must be compiled
	 * with an encoding that keeps them intact.
	 */
	public static final String ZALACZNIKI_FAKTURY_NAZWA_KLASY = "Załączniki Faktury";
	public static final String METRYCZKI_FAKTURY_NAZWA_KLASY = "Metryczki faktury";

	public static final String RODZAJ_KOSZTU_ID = "rodzaj_kosztu_tab";

	/**
	 * These four VAT table column ids are private and reachable only through
	 * VAT_POSITIONS_DECREE_IDS.
	 */
	private static final String KWOTA_NETTO_VAT = "kwota_netto_vat_table";
	private static final String STAWKA_VAT = "stawka_vat_vat_table";
	private static final String PODATEK_VAT = "podatek_vat_table";
	private static final String KWOTA_BRUTTO_VAT = "kwota_brutto_vat_table";

	public static final String KONTO_BANKOWE = "konto_bankowe";
	public static final String MALY_PODATNIK = "maly_podatnik";
	public static final String ODWROTNE_OBCIAZENIE = "odwrotne_obciazenie";
	public static final String DZIAL = "dzial";
	public static final String VAT_W_PLN = "vat_w_pln";

	public static final String TABELA_POZYCJI = "vat_table";
	public static final String TABELA_SPEDYTORÓW = "forwarding_agents_table";
	/**
	 * These three column ids are private and reachable only through SPEDYTOR_DECREE_IDS.
	 */
	private static final String KOD_SPEDYTORA = "kod_spedytora_fa_table";
	private static final String IMIE_I_NAZWISKO_SPEDYTORA = "imie_i_nazwisko_fa_tabl";
	private static final String LOGIN_SPEDYTORA = "login_fa_table";

	public static final String CURRENT_USERNAME = "sTaskUserName";
	/**
	 * Lists 24 ids covering header fields and the decree fields from KOD_DEPARTAMENTU to OPIS;
	 * RODZAJ_KOSZTU_ID is not among them. The array is built from constants declared above, all of
	 * them compile-time constants.
	 */
	public static final String[] DO_SPRAWDZENIA_ZMIANY_KSIEGOWOSCI = { NIP, DOSTAWCA, NR_DOSTAWCY,
			ADRES, TERMIN_WPLYWU_DOKUMENTU, DATA_WYSTAWIENIA_DOKUMENT,DATA_SPRZEDAZY,  WARUNKI_PLATNOSCI, TERMIN_PLATNOSCI,
			WALUTA, LOKALIZACJA, NR_FAKTURY_KORYGOWANEJ,KATEGORIA_DOKUMENTU,OPIS_DOKUMENTU_KOSZTOWEGO,DOTYCZY_UMOWY, NR_UMOWY, KOD_DEPARTAMENTU, KONTO, MPK,
			ACT_SEGMENT, KONTRAKT, KWOTA, PROCENT, OPIS };

	/**
	 * Nine decree ids: the decree fields from the change-check list, with RODZAJ_KOSZTU_ID added
	 * first.
	 */
	public static final String[] DECREE_FIELDS_IDS = new String[] { RODZAJ_KOSZTU_ID, KOD_DEPARTAMENTU, KONTO, MPK,
			ACT_SEGMENT, KONTRAKT, KWOTA, PROCENT, OPIS };

	/**
	 * Seven ids that leave out KONTO and PROCENT and follow a different order from
	 * DECREE_FIELDS_IDS, so the two arrays cannot be matched up by index.
	 */
	public static final String[] BOOK_DECREE_FIELDS_IDS = new String[] {  KWOTA,
			ACT_SEGMENT, MPK,  KOD_DEPARTAMENTU, KONTRAKT, OPIS, RODZAJ_KOSZTU_ID};

	/**
	 * Four VAT table columns, in this order: net amount, rate, tax, gross amount.
	 */
	public static final String[] VAT_POSITIONS_DECREE_IDS = new String[] { KWOTA_NETTO_VAT, STAWKA_VAT, PODATEK_VAT,
			KWOTA_BRUTTO_VAT };

	/**
	 * Three forwarding agent table columns: code, full name and login.
	 */
	public static final String[] SPEDYTOR_DECREE_IDS = new String[] { KOD_SPEDYTORA, IMIE_I_NAZWISKO_SPEDYTORA,
			LOGIN_SPEDYTORA };

	// **********************
	// Metryczki Faktury
	// **********************
	public static final String KWOTA_NETTO_WALUTA = "kwota_netto_waluta";
	public static final String KWOTA_BRUTTO_WALUTA = "kwota_brutto_waluta";
	public static final String RODZAJ_DOKUEMNTU = "Rodzaj_dokumentu";
	public static final String KURS_WALUTY = "kurs_waluty";
	/**
	 * One id names an activity definition and the other an action, so they are used in different
	 * lookups.
	 */
	public static final String OCZEKIWANIE_NA_KSIEGOWANIE_ACT_DEF_ID = "oczekiwanie_na_ksiegowanie";
	public static final String ZAKONCZENIE_KSIEGOWANIA_ACTION = "zakoncz_ksiegowanie";

	public static final String ID_NAVISION = "id_navision";
	public static final String NR_DOKUMENTU_NAVISION = "nr_dokumentu_navision";

	// ************************
	// Others Faktury
	// ************************

	public static final String NAZWA_KATALOGU = "nazwa_katalogu";
	public static final String ZASTEPSTWA_METRYCZKA = "zastepstwa_metryczka";

}
