/*
 * Holds a settlement as plain properties with no logic of its own.
 * Rozliczenie.zapiszDaneiObliczDelegacje copies the form's text fields in as they come, parses the
 * numeric vehicle fields, and appends one child object per non-empty grid row to the three lists.
 * Its oblicz step then writes the time, the date check and the money totals. Until that step runs
 * the computed fields stay null, and the foreign totals are written only for a foreign delegation.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

import java.util.ArrayList;
import java.util.List;

/**
 * One delegation's settlement: its basic data, the vehicle used, the totals computed by
 * Rozliczenie, and its countries (ilosci), route (trasa) and expenses (wydatki). Mapped in
 * DB_roz_del.hbm.xml; kept by Tools.saveDelegation under its nr_delegacji.
 */
public class DB_roz_del {

	/**
	 * Tools.saveDelegation compares this with the id of the row already kept under the same
	 * nr_delegacji. A different id, null included, makes it delete that row before saving this
	 * one.
	 */
	private Long id;
	private String nr_delegacji;
	private String proc_id;
	private String typ_delegacji;
	private String imie_nazwisko;
	private String cel_delegacji;
	/**
	 * Dates are kept as the form's text. Rozliczenie compares only their first ten characters, the
	 * day, with the route's first departure and last arrival.
	 */
	private String data_odjazdu;
	private String data_powrotu;
	private String miasto_docelowe;
	private String kraje_docelowe;
	private String srodek_transportu;
	private String data_wydania_zaliczki;
	private String uwagi;
	/**
	 * Copied from the vehicle record as text and never parsed.
	 */
	private String koszty_paliwa;
	private String sr_lokomocji;
	private String marka_pojazdu;
	private String nr_rejestracyjny;
	private String adres_uzytkownika_pojazdu;
	/**
	 * Parsed with a comma or a dot as decimal separator. A blank form value is stored as 0.0, not
	 * null.
	 */
	private Double pojemnosc_silnika;
	/**
	 * The rate per kilometre of the configured vehicle type that matches the form's
	 * rodzaj_pojazdu; the last match in the configuration wins. It is 0.0 when none matches, and
	 * kilometrowka then comes out 0.
	 */
	private Double stawka_za_1_km;
	/**
	 * Minutes from the first leg's departure to the last leg's arrival; e.g. 08:00 one day to
	 * 20:30 the next is 2190.
	 */
	private Long minuty_w_delegacji;
	/**
	 * True only when both the first departure day and the last arrival day equal the request's
	 * data_odjazdu and data_powrotu days.
	 */
	private Boolean daty_zgodne_z_wnioskiem;
	/**
	 * This and the next two are sums over the Polska rows of ilosci. Each row's amount is
	 * converted at rate 1.0 and rounded to the grosz before it is added, and the sum is rounded
	 * again.
	 */
	private Double dieta_kraj;
	private Double ryczalt_srodki_miejskie_kraj;
	private Double ryczalt_noclegi_kraj;
	/**
	 * The same three sums over the other countries' rows, each converted at its row's rate.
	 */
	private Double dieta_zagranica;
	private Double ryczalt_srodki_miejskie_zagranica;
	private Double ryczalt_noclegi_zagranica;
	/**
	 * The sum over every country, Polska included, of its station journeys times its diet rate,
	 * converted. It is set only when the delegation is foreign.
	 */
	private Double ryczalt_za_przejazdy_do_z_dworca;
	/**
	 * The kilometres of the legs whose means of transport is configured for mileage, times
	 * stawka_za_1_km, rounded; e.g. 250 km at 0.8358 gives 208.95.
	 */
	private Double kilometrowka;
	/**
	 * The sum of each expense's koszt_pln, each one already converted and rounded on its own.
	 */
	private Double suma_wydatki;
	/**
	 * The lists start empty, and their getters return the lists themselves, which Rozliczenie
	 * appends to. A leg's lp is its position in trasa, so adding to a list that already holds legs
	 * continues their numbering.
	 */
	private List<DB_roz_del_ilosci> ilosci = new ArrayList<DB_roz_del_ilosci>();
	private List<DB_roz_del_trasa> trasa = new ArrayList<DB_roz_del_trasa>();
	private List<DB_roz_del_wydatki> wydatki = new ArrayList<DB_roz_del_wydatki>();

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNr_delegacji() {
		return nr_delegacji;
	}
	public void setNr_delegacji(String nr_delegacji) {
		this.nr_delegacji = nr_delegacji;
	}
	public String getProc_id() {
		return proc_id;
	}
	public void setProc_id(String proc_id) {
		this.proc_id = proc_id;
	}
	public String getTyp_delegacji() {
		return typ_delegacji;
	}
	public void setTyp_delegacji(String typ_delegacji) {
		this.typ_delegacji = typ_delegacji;
	}
	public String getImie_nazwisko() {
		return imie_nazwisko;
	}
	public void setImie_nazwisko(String imie_nazwisko) {
		this.imie_nazwisko = imie_nazwisko;
	}
	public String getCel_delegacji() {
		return cel_delegacji;
	}
	public void setCel_delegacji(String cel_delegacji) {
		this.cel_delegacji = cel_delegacji;
	}
	public String getData_odjazdu() {
		return data_odjazdu;
	}
	public void setData_odjazdu(String data_odjazdu) {
		this.data_odjazdu = data_odjazdu;
	}
	public String getData_powrotu() {
		return data_powrotu;
	}
	public void setData_powrotu(String data_powrotu) {
		this.data_powrotu = data_powrotu;
	}
	public String getMiasto_docelowe() {
		return miasto_docelowe;
	}
	public void setMiasto_docelowe(String miasto_docelowe) {
		this.miasto_docelowe = miasto_docelowe;
	}
	public String getKraje_docelowe() {
		return kraje_docelowe;
	}
	public void setKraje_docelowe(String kraje_docelowe) {
		this.kraje_docelowe = kraje_docelowe;
	}
	public String getSrodek_transportu() {
		return srodek_transportu;
	}
	public void setSrodek_transportu(String srodek_transportu) {
		this.srodek_transportu = srodek_transportu;
	}
	public String getData_wydania_zaliczki() {
		return data_wydania_zaliczki;
	}
	public void setData_wydania_zaliczki(String data_wydania_zaliczki) {
		this.data_wydania_zaliczki = data_wydania_zaliczki;
	}
	public String getUwagi() {
		return uwagi;
	}
	public void setUwagi(String uwagi) {
		this.uwagi = uwagi;
	}
	public String getKoszty_paliwa() {
		return koszty_paliwa;
	}
	public void setKoszty_paliwa(String koszty_paliwa) {
		this.koszty_paliwa = koszty_paliwa;
	}
	public String getSr_lokomocji() {
		return sr_lokomocji;
	}
	public void setSr_lokomocji(String sr_lokomocji) {
		this.sr_lokomocji = sr_lokomocji;
	}
	public String getMarka_pojazdu() {
		return marka_pojazdu;
	}
	public void setMarka_pojazdu(String marka_pojazdu) {
		this.marka_pojazdu = marka_pojazdu;
	}
	public String getNr_rejestracyjny() {
		return nr_rejestracyjny;
	}
	public void setNr_rejestracyjny(String nr_rejestracyjny) {
		this.nr_rejestracyjny = nr_rejestracyjny;
	}
	public String getAdres_uzytkownika_pojazdu() {
		return adres_uzytkownika_pojazdu;
	}
	public void setAdres_uzytkownika_pojazdu(String adres_uzytkownika_pojazdu) {
		this.adres_uzytkownika_pojazdu = adres_uzytkownika_pojazdu;
	}
	public Double getPojemnosc_silnika() {
		return pojemnosc_silnika;
	}
	public void setPojemnosc_silnika(Double pojemnosc_silnika) {
		this.pojemnosc_silnika = pojemnosc_silnika;
	}
	public Double getStawka_za_1_km() {
		return stawka_za_1_km;
	}
	public void setStawka_za_1_km(Double stawka_za_1_km) {
		this.stawka_za_1_km = stawka_za_1_km;
	}
	public Long getMinuty_w_delegacji() {
		return minuty_w_delegacji;
	}
	public void setMinuty_w_delegacji(Long minuty_w_delegacji) {
		this.minuty_w_delegacji = minuty_w_delegacji;
	}
	public Boolean getDaty_zgodne_z_wnioskiem() {
		return daty_zgodne_z_wnioskiem;
	}
	public void setDaty_zgodne_z_wnioskiem(Boolean daty_zgodne_z_wnioskiem) {
		this.daty_zgodne_z_wnioskiem = daty_zgodne_z_wnioskiem;
	}
	public Double getDieta_kraj() {
		return dieta_kraj;
	}
	public void setDieta_kraj(Double dieta_kraj) {
		this.dieta_kraj = dieta_kraj;
	}
	public Double getRyczalt_srodki_miejskie_kraj() {
		return ryczalt_srodki_miejskie_kraj;
	}
	public void setRyczalt_srodki_miejskie_kraj(Double ryczalt_srodki_miejskie_kraj) {
		this.ryczalt_srodki_miejskie_kraj = ryczalt_srodki_miejskie_kraj;
	}
	public Double getRyczalt_noclegi_kraj() {
		return ryczalt_noclegi_kraj;
	}
	public void setRyczalt_noclegi_kraj(Double ryczalt_noclegi_kraj) {
		this.ryczalt_noclegi_kraj = ryczalt_noclegi_kraj;
	}
	public Double getDieta_zagranica() {
		return dieta_zagranica;
	}
	public void setDieta_zagranica(Double dieta_zagranica) {
		this.dieta_zagranica = dieta_zagranica;
	}
	public Double getRyczalt_srodki_miejskie_zagranica() {
		return ryczalt_srodki_miejskie_zagranica;
	}
	public void setRyczalt_srodki_miejskie_zagranica(Double ryczalt_srodki_miejskie_zagranica) {
		this.ryczalt_srodki_miejskie_zagranica = ryczalt_srodki_miejskie_zagranica;
	}
	public Double getRyczalt_noclegi_zagranica() {
		return ryczalt_noclegi_zagranica;
	}
	public void setRyczalt_noclegi_zagranica(Double ryczalt_noclegi_zagranica) {
		this.ryczalt_noclegi_zagranica = ryczalt_noclegi_zagranica;
	}
	public Double getRyczalt_za_przejazdy_do_z_dworca() {
		return ryczalt_za_przejazdy_do_z_dworca;
	}
	public void setRyczalt_za_przejazdy_do_z_dworca(Double ryczalt_za_przejazdy_do_z_dworca) {
		this.ryczalt_za_przejazdy_do_z_dworca = ryczalt_za_przejazdy_do_z_dworca;
	}
	public Double getKilometrowka() {
		return kilometrowka;
	}
	public void setKilometrowka(Double kilometrowka) {
		this.kilometrowka = kilometrowka;
	}
	public Double getSuma_wydatki() {
		return suma_wydatki;
	}
	public void setSuma_wydatki(Double suma_wydatki) {
		this.suma_wydatki = suma_wydatki;
	}
	public List<DB_roz_del_ilosci> getIlosci() {
		return ilosci;
	}
	public void setIlosci(List<DB_roz_del_ilosci> ilosci) {
		this.ilosci = ilosci;
	}
	public List<DB_roz_del_trasa> getTrasa() {
		return trasa;
	}
	public void setTrasa(List<DB_roz_del_trasa> trasa) {
		this.trasa = trasa;
	}
	public List<DB_roz_del_wydatki> getWydatki() {
		return wydatki;
	}
	public void setWydatki(List<DB_roz_del_wydatki> wydatki) {
		this.wydatki = wydatki;
	}
}
