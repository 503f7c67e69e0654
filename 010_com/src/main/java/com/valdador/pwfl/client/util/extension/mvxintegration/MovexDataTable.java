/*
 * Plain bean for one persisted row, with an id and thirteen text columns. Every value, including
 * amounts and dates, is kept as a String, with no parsing or checking. MovexDataMethods saves
 * instances and also uses them as query-by-example probes, where fields left null impose no
 * condition.
 */
package com.valdador.pwfl.client.util.extension.mvxintegration;

public class MovexDataTable {

	/**
	 * The id is a boxed Long so it can stay null until Hibernate assigns it on save. The
	 * by-example lookup does not compare it.
	 */
	private Long id;
	private String nrdziennika;
	private String nrdostawcy;
	private String odpowiedzialny;
	private String nrfaktury;
	private String nazwadostawcy;
	private String nip;
	private String nrkonta;
	private String kupujacy;
	private String nrzamzakupu;
	private String terminzaplaty;
	/**
	 * The amount is stored exactly as given, so its format, such as the decimal separator, is up
	 * to the caller.
	 */
	private String kwotanetto;
	private String datafaktury;
	private String waluta;
	
	/**
	 * A no-argument constructor lets Hibernate instantiate the rows it loads.
	 */
	public MovexDataTable() {
	}

	/**
	 * Sets every column except id, in field declaration order. All thirteen parameters are
	 * Strings, so swapped arguments still compile and are silently stored in the wrong columns.
	 */
	public MovexDataTable(String nrdziennika, String nrdostawcy, String odpowiedzialny,
			String nrfaktury, String nazwadostawcy, String nip, String nrkonta, String kupujacy,
			String nrzamzakupu, String terminzaplaty, String kwotanetto, String datafaktury,
			String waluta) {
		this.nrdziennika = nrdziennika;
		this.nrdostawcy = nrdostawcy;
		this.odpowiedzialny = odpowiedzialny;
		this.nrfaktury = nrfaktury;
		this.nazwadostawcy = nazwadostawcy;
		this.nip = nip;
		this.nrkonta = nrkonta;
		this.kupujacy = kupujacy;
		this.nrzamzakupu = nrzamzakupu;
		this.terminzaplaty = terminzaplaty;
		this.kwotanetto = kwotanetto;
		this.datafaktury = datafaktury;
		this.waluta = waluta;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNrdziennika() {
		return nrdziennika;
	}

	public void setNrdziennika(String nrdziennika) {
		this.nrdziennika = nrdziennika;
	}

	public String getNrdostawcy() {
		return nrdostawcy;
	}

	public void setNrdostawcy(String nrdostawcy) {
		this.nrdostawcy = nrdostawcy;
	}

	public String getOdpowiedzialny() {
		return odpowiedzialny;
	}

	public void setOdpowiedzialny(String odpowiedzialny) {
		this.odpowiedzialny = odpowiedzialny;
	}

	public String getNrfaktury() {
		return nrfaktury;
	}

	public void setNrfaktury(String nrfaktury) {
		this.nrfaktury = nrfaktury;
	}

	public String getNazwadostawcy() {
		return nazwadostawcy;
	}

	public void setNazwadostawcy(String nazwadostawcy) {
		this.nazwadostawcy = nazwadostawcy;
	}

	public String getNip() {
		return nip;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public String getNrkonta() {
		return nrkonta;
	}

	public void setNrkonta(String nrkonta) {
		this.nrkonta = nrkonta;
	}

	public String getKupujacy() {
		return kupujacy;
	}

	public void setKupujacy(String kupujacy) {
		this.kupujacy = kupujacy;
	}

	public String getNrzamzakupu() {
		return nrzamzakupu;
	}

	public void setNrzamzakupu(String nrzamzakupu) {
		this.nrzamzakupu = nrzamzakupu;
	}

	public String getTerminzaplaty() {
		return terminzaplaty;
	}

	public void setTerminzaplaty(String terminzaplaty) {
		this.terminzaplaty = terminzaplaty;
	}

	public String getKwotanetto() {
		return kwotanetto;
	}

	public void setKwotanetto(String kwotanetto) {
		this.kwotanetto = kwotanetto;
	}

	public String getDatafaktury() {
		return datafaktury;
	}

	public void setDatafaktury(String datafaktury) {
		this.datafaktury = datafaktury;
	}

	public String getWaluta() {
		return waluta;
	}

	public void setWaluta(String waluta) {
		this.waluta = waluta;
	}
}
