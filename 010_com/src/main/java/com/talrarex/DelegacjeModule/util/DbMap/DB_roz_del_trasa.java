/*
 * Serializable holder of one route record: a position number, two groups of four Strings prefixed
 * wyjazd_ and przyjazd_, a transport String, a distance and a border-crossing date and hour, each
 * behind a plain getter and setter. No field is validated or derived, and dates and hours are
 * separate Strings, so ordering records or computing durations means parsing them first.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

import java.io.Serializable;

/**
 * Implements Serializable, unlike DB_roz_del_ilosci and DB_roz_del_wydatki, and every field type
 * used here (String, Integer, Long, Double) is itself serializable.
 */
public class DB_roz_del_trasa implements Serializable{

	private static final Long serialVersionUID = 1L;
	private Long id;
	/**
	 * An Integer position number; nothing here keeps it unique or in sequence across instances.
	 */
	private Integer lp;
	
	private String wyjazd_kraj;
	private String wyjazd_miejscowosc;
	/**
	 * Date and hour are held as separate Strings with no format check, so combining or comparing
	 * them means parsing both strings first.
	 */
	private String wyjazd_data;
	private String wyjazd_godzina;
	
	private String przyjazd_kraj;
	private String przyjazd_miejscowosc;
	private String przyjazd_data;
	private String przyjazd_godzina;
	
	private String srodek_transportu;
	
	/**
	 * Distance as a Double; it is null when not set, and no check rejects a negative value.
	 */
	private Double km;
	
	/**
	 * The same split as above: the border-crossing date and hour are two independent Strings.
	 */
	private String data_przekroczenia_granicy;
	private String godzina_przekroczenia_granicy;
	
	/**
	 * Accessors store and return references unchanged, and every field accepts null.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getLp() {
		return lp;
	}
	public void setLp(Integer lp) {
		this.lp = lp;
	}
	public String getWyjazd_kraj() {
		return wyjazd_kraj;
	}
	public void setWyjazd_kraj(String wyjazd_kraj) {
		this.wyjazd_kraj = wyjazd_kraj;
	}
	public String getWyjazd_miejscowosc() {
		return wyjazd_miejscowosc;
	}
	public void setWyjazd_miejscowosc(String wyjazd_miejscowosc) {
		this.wyjazd_miejscowosc = wyjazd_miejscowosc;
	}
	public String getWyjazd_data() {
		return wyjazd_data;
	}
	public void setWyjazd_data(String wyjazd_data) {
		this.wyjazd_data = wyjazd_data;
	}
	public String getWyjazd_godzina() {
		return wyjazd_godzina;
	}
	public void setWyjazd_godzina(String wyjazd_godzina) {
		this.wyjazd_godzina = wyjazd_godzina;
	}
	public String getPrzyjazd_kraj() {
		return przyjazd_kraj;
	}
	public void setPrzyjazd_kraj(String przyjazd_kraj) {
		this.przyjazd_kraj = przyjazd_kraj;
	}
	public String getPrzyjazd_miejscowosc() {
		return przyjazd_miejscowosc;
	}
	public void setPrzyjazd_miejscowosc(String przyjazd_miejscowosc) {
		this.przyjazd_miejscowosc = przyjazd_miejscowosc;
	}
	public String getPrzyjazd_data() {
		return przyjazd_data;
	}
	public void setPrzyjazd_data(String przyjazd_data) {
		this.przyjazd_data = przyjazd_data;
	}
	public String getPrzyjazd_godzina() {
		return przyjazd_godzina;
	}
	public void setPrzyjazd_godzina(String przyjazd_godzina) {
		this.przyjazd_godzina = przyjazd_godzina;
	}
	public String getSrodek_transportu() {
		return srodek_transportu;
	}
	public void setSrodek_transportu(String srodek_transportu) {
		this.srodek_transportu = srodek_transportu;
	}
	public Double getKm() {
		return km;
	}
	public void setKm(Double km) {
		this.km = km;
	}
	public String getData_przekroczenia_granicy() {
		return data_przekroczenia_granicy;
	}
	public void setData_przekroczenia_granicy(String data_przekroczenia_granicy) {
		this.data_przekroczenia_granicy = data_przekroczenia_granicy;
	}
	public String getGodzina_przekroczenia_granicy() {
		return godzina_przekroczenia_granicy;
	}
	public void setGodzina_przekroczenia_granicy(
			String godzina_przekroczenia_granicy) {
		this.godzina_przekroczenia_granicy = godzina_przekroczenia_granicy;
	}

	
	
}
