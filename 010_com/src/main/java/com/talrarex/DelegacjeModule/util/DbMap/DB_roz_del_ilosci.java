/*
 * Plain mutable holder for one set of quantities, rates and amounts, with a public getter and
 * setter for each field and no logic of its own. Nothing is computed, checked or defaulted here.
 * Every field starts as null and holds whatever the last setter call gave it, so any relation
 * between fields, such as between a rate, a count and an amount, must be kept by the code that
 * fills the object. All fields use boxed types, so callers that unbox them must handle null.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

public class DB_roz_del_ilosci {
	
	/**
	 * Identifier of the record; it stays null until setId is called.
	 */
	private Long id;
	/**
	 * These are boxed Integer counters, so unboxing any of them to int while it is still null
	 * throws a NullPointerException.
	 */
	private Integer niezapewnione_doby_komunikacji_miejskiej;
	private Integer niezapewnione_noclegi;
	private Integer zapewnione_sniadania;
	private Integer zapewnione_obiady;
	private Integer zapewnione_kolacje;
	/**
	 * Held as a Double, unlike the Integer counters above, so it can carry a fractional value.
	 */
	private Double niezapewnione_przejazdy_do_z_dworca;
	
	/**
	 * Stored as free text rather than as a boolean, and this class enforces no set of allowed
	 * values.
	 */
	private String calodobowe_wyzywienie;
	
	
	private String kraj;
	private String waluta;
	/**
	 * The rate is a Double, so any arithmetic on it is subject to binary floating-point rounding.
	 */
	private Double kurs_walutowy;
	/**
	 * The date is kept as a String with no parsing or format check, so its format is whatever the
	 * caller supplies.
	 */
	private String data_kursu;
	
	/**
	 * A Long rather than an Integer, which gives a wider range for a minute count.
	 */
	private Long minuty_w_delegacji;
	private Double stawka_diety;
	/**
	 * A Double, so a fractional count can be stored.
	 */
	private Double ilosc_diet;
	private Double dieta_w_walucie_kraju;

	/**
	 * This second pair sits beside ilosc_diet and dieta_w_walucie_kraju, and the class never
	 * derives either pair from the other.
	 */
	private Double ilosc_diet_bez_rycz;
	private Double dieta_w_walucie_kraju_bez_rycz;
	
	private Double ryczalt_noclegi;
	private Double ryczalt_doby_kom_miejskiej;
	private Double ryczalt_przejazdy_do_z_dworca;

	
	
	
	/**
	 * Each setter stores the given reference as it is and each getter returns it, so null is
	 * accepted and passed back unchanged.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getNiezapewnione_doby_komunikacji_miejskiej() {
		return niezapewnione_doby_komunikacji_miejskiej;
	}
	public void setNiezapewnione_doby_komunikacji_miejskiej(
			Integer niezapewnione_doby_komunikacji_miejskiej) {
		this.niezapewnione_doby_komunikacji_miejskiej = niezapewnione_doby_komunikacji_miejskiej;
	}
	public Integer getNiezapewnione_noclegi() {
		return niezapewnione_noclegi;
	}
	public void setNiezapewnione_noclegi(Integer niezapewnione_noclegi) {
		this.niezapewnione_noclegi = niezapewnione_noclegi;
	}
	public Integer getZapewnione_sniadania() {
		return zapewnione_sniadania;
	}
	public void setZapewnione_sniadania(Integer zapewnione_sniadania) {
		this.zapewnione_sniadania = zapewnione_sniadania;
	}
	public Integer getZapewnione_obiady() {
		return zapewnione_obiady;
	}
	public void setZapewnione_obiady(Integer zapewnione_obiady) {
		this.zapewnione_obiady = zapewnione_obiady;
	}
	public Integer getZapewnione_kolacje() {
		return zapewnione_kolacje;
	}
	public void setZapewnione_kolacje(Integer zapewnione_kolacje) {
		this.zapewnione_kolacje = zapewnione_kolacje;
	}
	public Double getNiezapewnione_przejazdy_do_z_dworca() {
		return niezapewnione_przejazdy_do_z_dworca;
	}
	public void setNiezapewnione_przejazdy_do_z_dworca(
			Double niezapewnione_przejazdy_do_z_dworca) {
		this.niezapewnione_przejazdy_do_z_dworca = niezapewnione_przejazdy_do_z_dworca;
	}
	public String getKraj() {
		return kraj;
	}
	public void setKraj(String kraj) {
		this.kraj = kraj;
	}

	public Double getDieta_w_walucie_kraju() {
		return dieta_w_walucie_kraju;
	}
	public void setDieta_w_walucie_kraju(Double dieta_w_walucie_kraju) {
		this.dieta_w_walucie_kraju = dieta_w_walucie_kraju;
	}
	public String getWaluta() {
		return waluta;
	}
	public void setWaluta(String waluta) {
		this.waluta = waluta;
	}
	public Double getKurs_walutowy() {
		return kurs_walutowy;
	}
	public void setKurs_walutowy(Double kurs_walutowy) {
		this.kurs_walutowy = kurs_walutowy;
	}
	public String getData_kursu() {
		return data_kursu;
	}
	public void setData_kursu(String data_kursu) {
		this.data_kursu = data_kursu;
	}
	public Long getMinuty_w_delegacji() {
		return minuty_w_delegacji;
	}
	public void setMinuty_w_delegacji(Long minuty_w_delegacji) {
		this.minuty_w_delegacji = minuty_w_delegacji;
	}
	public Double getIlosc_diet() {
		return ilosc_diet;
	}
	public void setIlosc_diet(Double ilosc_diet) {
		this.ilosc_diet = ilosc_diet;
	}
	public String getCalodobowe_wyzywienie() {
		return calodobowe_wyzywienie;
	}
	public void setCalodobowe_wyzywienie(String calodobowe_wyzywienie) {
		this.calodobowe_wyzywienie = calodobowe_wyzywienie;
	}
	public Double getRyczalt_noclegi() {
		return ryczalt_noclegi;
	}
	public void setRyczalt_noclegi(Double ryczalt_noclegi) {
		this.ryczalt_noclegi = ryczalt_noclegi;
	}
	public Double getRyczalt_doby_kom_miejskiej() {
		return ryczalt_doby_kom_miejskiej;
	}
	public void setRyczalt_doby_kom_miejskiej(Double ryczalt_doby_kom_miejskiej) {
		this.ryczalt_doby_kom_miejskiej = ryczalt_doby_kom_miejskiej;
	}
	public Double getRyczalt_przejazdy_do_z_dworca() {
		return ryczalt_przejazdy_do_z_dworca;
	}
	public void setRyczalt_przejazdy_do_z_dworca(
			Double ryczalt_przejazdy_do_z_dworca) {
		this.ryczalt_przejazdy_do_z_dworca = ryczalt_przejazdy_do_z_dworca;
	}
	public Double getStawka_diety() {
		return stawka_diety;
	}
	public void setStawka_diety(Double stawka_diety) {
		this.stawka_diety = stawka_diety;
	}
	public Double getDieta_w_walucie_kraju_bez_rycz() {
		return dieta_w_walucie_kraju_bez_rycz;
	}
	public void setDieta_w_walucie_kraju_bez_rycz(Double dieta_w_walucie_kraju_bez_rycz) {
		this.dieta_w_walucie_kraju_bez_rycz = dieta_w_walucie_kraju_bez_rycz;
	}
	public Double getIlosc_diet_bez_rycz() {
		return ilosc_diet_bez_rycz;
	}
	public void setIlosc_diet_bez_rycz(Double ilosc_diet_bez_rycz) {
		this.ilosc_diet_bez_rycz = ilosc_diet_bez_rycz;
	}
	
	
	
	
}
