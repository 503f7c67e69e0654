/*
 * String constants used as keys and identifiers, with two arrays that group some of the keys.
 * Several are shared as literal text with IdOrderWindow.WINDOW_IDS, which repeats the values
 * rather than referencing these constants.
 */
package com.valdador.pwfl.client.zapotrzebowania;

public class IdZapotrzebowania {

	public static final String SKLADAJACY_ZAPOTRZEBOWANIE_LOGIN = "skladajacy_zap_log";
	public static final String ROLA_WNIOSKUJACY = "wnioskujacy_zap";
	public static final String SPOLKA = "spolka";
	public static final String SPOLKA_SYMBOL = "spolka_symbol";
	public static final String TABELA_ZAPOTRZEBOWAN = "tabela_proces_zapotrzebowan";
	public static final String NAZWA = "nazwa";
	public static final String KONTO = "konto";
	public static final String MPK = "mpk";
	public static final String ILOSC = "ilosc";
	public static final String JEDNOSTKA_MIARY = "jednostka_miary";
	public static final String CENA_JEDNOSTKOWA = "cena_jednostkowa";
	public static final String WARTOSC_NETTO = "wartosc_netto";
	public static final String OPIS = "opis";
	/**
	 * Unlike most values here, these two contain spaces and Polish diacritics, so the exact
	 * characters and the source file's encoding are part of the value.
	 */
	public static final String ZALACZNIKI_UMOWY_NAZWA_KLASY = "Załącznik Umowy";
	public static final String PLIKI_ZAMOWIENIA_NAZWA_KLASY = "Pliki zamówienia";
	public static final String SZABLON_METRYCZKI_ZAPOTRZEBOWANIA_BEZ_SPOLKI = "_SZABLON_ZAPOTRZEBOWANIA";
	public static final String NUMER_WEWNETRZNY = "numer_wewnetrzny";
	public static final String PRZELOZONY_LOGIN = "przelozony_login";
	public static final String PRZELOZONY = "przelozony";
	public static final String LACZNA_WARTOSC_ZAP = "laczna_wartosc_zamowien";
	public static final String PRZYJMUJACY_ZAMOWIENIA_ROLA = "przyjecie_zamowienia";
	public static final String PRACOWNIK_CUW_ROLA = "pracownik_cuw";
	public static final String PRZYJMUJACY_ZAMOWIENIE = "przyjmujacy_zamowienie";
	public static final String PRZYJMUJACY_ZAMOWIENIE_LOGIN = "przyjmujacy_zamowienie_login";
	public static final String STATUS_PROCESU = "status_procesu";
	public static final String AKCEPTACJA_LOGIN_POZIOM_DRUGI = "akceptacja_login_p2";
	public static final String AKCEPTACJA_LOGIN_POZIOM_TRZECI = "akceptacja_login_p3";
	public static final String AKCEPTACJA_LOGIN_POZIOM_CZWARTY = "akceptacja_login_p4";
	public static final String AKCEPTACJA_LOGIN_POZIOM_PIATY = "akceptacja_login_p5";
	public static final String NUMER_LINI ="nr_lini";
	public static final String NIP ="nip";
	public static final String DOSTAWCA = "dostawca";
	public static final String OCZEKIWANA_DATA_DOSTAWY = "oczekiwana_data_dostawy";
	public static final String RODZAJ_ZAPOTRZEBOWANIA = "rodzaj_zapotrzebowania";
	public static final String KOD_DEPARTAMENTU = "kod_departamentu";
	public static final String ACT_SEGMENT = "act_segment";
	public static final String KONTRAKT = "kontrakt";
	public static final String ILOSC_NIEDOSTARCZONA = "ilosc_niedostarczona";
	public static final String WARTOSC_BRUTTO = "wartosc_brutto";
	public static final String STATUS_DOSTAWY = "status_dostawy";
	public static final String RODZAJ_KOSZTU_TAB_ID = "rodzaj_kosztu_tab";
	/**
	 * Built from the constants above, so changing a constant's value changes the array as well.
	 * All seven CHECK_DECCRE_IDS entries are among these keys.
	 */
	public static final String [] ORDER_COLUMN_IDS = {
		NUMER_LINI, NAZWA ,KOD_DEPARTAMENTU,KONTO,MPK,ACT_SEGMENT,KONTRAKT,ILOSC,JEDNOSTKA_MIARY,CENA_JEDNOSTKOWA,
		CENA_JEDNOSTKOWA,WARTOSC_NETTO,WARTOSC_BRUTTO,OPIS, ILOSC_NIEDOSTARCZONA, STATUS_DOSTAWY, RODZAJ_KOSZTU_TAB_ID
	};

	public static final String DATA_DOSTARCZENIA_DOSTAWY = "data_dostarczenia_dost";
	public static final String DATA_WNIOSKU = "data_wniosku";
	public static final String SKLADAJACY_ZAPOTRZEBOWANIE = "skladajacy_zap";
	/**
	 * Same text as LACZNA_WARTOSC_ZAP and the matching IdOrderWindow entry, so the constants
	 * compare equal. Editing one of them alone splits them apart.
	 */
	public static final String LACZNA_WARTOSC_ZAMOWIENIA_NETTO = "laczna_wartosc_zamowien";
	public static final String ZAPOTRZEBOWANIE_CUW = "zapotrzebowanie_cuw";
	
	//IDENTYFIKATORY DEFINICJI PODPROCESÓW
	public static final String WNIOSKOWANIE_O_ZAKUP_DEF_ID = "wnioskowanie_o_zakup";
	public static final String MODYFIKACJA_DANYCH_ZAKUPU_DEF_ID = "modyfikacja_danych_zakupu";
	/**
	 * Same text as PRZYJMUJACY_ZAMOWIENIA_ROLA, so the role constant and this definition ID are
	 * equal strings.
	 */
	public static final String PRZYJECIE_ZAMOWIENIA_DEF_ID ="przyjecie_zamowienia";
	public static final String PROCES_DEF_ID="proces_zap";
	/**
	 * The constants from here through WARUNKI_PLATNOSCI lack the _DEF_ID suffix carried by the
	 * definition IDs around them.
	 */
	public static final String KOD_WALUTY = "kod_waluty";
	public static final String UZASADNIENIE_ZAKUPU = "uzasadnienie_zakupu";
	public static final String NR_DOSTAWCY ="nr_dostawcy";
	public static final String ADRES = "adres";
	public static final String WARUNKI_PLATNOSCI = "warunki_platnosci";
	public static final String REALIZACJA_ZAMOWIENIA_DEF_ID = "realizacja_zamowienia";
	public static final String AKCEPTACJA_PRZELOZONEGO_DEF_ID = "akceptacja_przelozonego";
	/**
	 * A subset of ORDER_COLUMN_IDS: all seven entries also appear there, in a different order.
	 */
	public static final String[] CHECK_DECCRE_IDS = {
		RODZAJ_KOSZTU_TAB_ID, KOD_DEPARTAMENTU , MPK, ACT_SEGMENT, KONTRAKT, WARTOSC_NETTO, OPIS
	};
	
}
