/*
 * Plain mutable holder for one expense entry, with a getter and setter per field and no
 * computation.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

public class DB_roz_del_wydatki {

	private Long id;
	private String nazwa_wydatku;
	/**
	 * koszt, koszt_pln and kurs are three independent Doubles. The class never computes one from
	 * the others, so the caller must keep them consistent.
	 */
	private Double koszt;
	private String waluta;
	/**
	 * The date is an unparsed String.
	 */
	private String data;
	private String rodzaj_wydatku;
	private Double koszt_pln;
	private Double kurs;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNazwa_wydatku() {
		return nazwa_wydatku;
	}
	public void setNazwa_wydatku(String nazwa_wydatku) {
		this.nazwa_wydatku = nazwa_wydatku;
	}
	public Double getKoszt() {
		return koszt;
	}
	public void setKoszt(Double koszt) {
		this.koszt = koszt;
	}
	public String getWaluta() {
		return waluta;
	}
	public void setWaluta(String waluta) {
		this.waluta = waluta;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getRodzaj_wydatku() {
		return rodzaj_wydatku;
	}
	public void setRodzaj_wydatku(String rodzaj_wydatku) {
		this.rodzaj_wydatku = rodzaj_wydatku;
	}
	public Double getKoszt_pln() {
		return koszt_pln;
	}
	public void setKoszt_pln(Double koszt_pln) {
		this.koszt_pln = koszt_pln;
	}
	public Double getKurs() {
		return kurs;
	}
	public void setKurs(Double kurs) {
		this.kurs = kurs;
	}

	
}
