/*
 * Holds one invoice for the VAT register as plain fields with getters and setters, plus a list of
 * accounting lines that are added one by one.
 */
package com.valdador.client.invoices.integration;

import java.util.Vector;

/**
 * An invoice as the Optima web service's VAT register takes it (WebServiceClient sends it as JSON):
 * its header from the process and its accounting lines (vDecreePositions).
 */
public class InvoiceType {

	/**
	 * All text fields, dates included, start null and are passed through as given; no format is
	 * checked here.
	 */
	private String numerFaktury;
	private String idDostawcy;
	private String dataDokumentu;
	private String dataWplywuDokumentu;
	private String dataPlatnosci;
	private String opisDokumentu;
	private String waluta;
	/**
	 * The amounts are boxed Doubles, so an unset amount stays null rather than 0.
	 */
	private Double kwotaNetto;
	private Double kwotaBrutto;
	private String formaPlatnosci;
	private String kategoria;
	private String nazwaRejestru;
	/**
	 * A primitive int, so it is 0 when never set.
	 */
	private int typRejestru;
	/**
	 * Created with the object and never replaced, so addDecreePosition always has a list;
	 * getvDecreePositions returns this same Vector, so changes made through it show here.
	 */
	private Vector<DecreePosition> vDecreePositions = new Vector<DecreePosition>();

	/**
	 * Positions keep the order in which they are added, and a null argument is stored as well.
	 */
	public void addDecreePosition(DecreePosition decreePosition) {
		vDecreePositions.add(decreePosition);
	}

	public Vector<DecreePosition> getvDecreePositions() {
		return vDecreePositions;
	}

	public String getNumerFaktury() {
		return numerFaktury;
	}

	public void setNumerFaktury(String numerFaktury) {
		this.numerFaktury = numerFaktury;
	}

	public String getIdDostawcy() {
		return idDostawcy;
	}

	public void setIdDostawcy(String idDostawcy) {
		this.idDostawcy = idDostawcy;
	}

	public String getDataDokumentu() {
		return dataDokumentu;
	}

	public void setDataDokumentu(String dataDokumentu) {
		this.dataDokumentu = dataDokumentu;
	}

	public String getDataWplywuDokumentu() {
		return dataWplywuDokumentu;
	}

	public void setDataWplywuDokumentu(String dataWplywuDokumentu) {
		this.dataWplywuDokumentu = dataWplywuDokumentu;
	}

	public String getDataPlatnosci() {
		return dataPlatnosci;
	}

	public void setDataPlatnosci(String dataPlatnosci) {
		this.dataPlatnosci = dataPlatnosci;
	}

	public String getOpisDokumentu() {
		return opisDokumentu;
	}

	public void setOpisDokumentu(String opisDokumentu) {
		this.opisDokumentu = opisDokumentu;
	}

	public String getWaluta() {
		return waluta;
	}

	public void setWaluta(String waluta) {
		this.waluta = waluta;
	}

	public Double getKwotaNetto() {
		return kwotaNetto;
	}

	public void setKwotaNetto(Double kwotaNetto) {
		this.kwotaNetto = kwotaNetto;
	}

	public Double getKwotaBrutto() {
		return kwotaBrutto;
	}

	public void setKwotaBrutto(Double kwotaBrutto) {
		this.kwotaBrutto = kwotaBrutto;
	}

	public String getFormaPlatnosci() {
		return formaPlatnosci;
	}

	public void setFormaPlatnosci(String formaPlatnosci) {
		this.formaPlatnosci = formaPlatnosci;
	}

	public String getKategoria() {
		return kategoria;
	}

	public void setKategoria(String kategoria) {
		this.kategoria = kategoria;
	}

	public String getNazwaRejestru() {
		return nazwaRejestru;
	}

	public void setNazwaRejestru(String nazwaRejestru) {
		this.nazwaRejestru = nazwaRejestru;
	}

	public int getTypRejestru() {
		return typRejestru;
	}

	public void setTypRejestru(int typRejestru) {
		this.typRejestru = typRejestru;
	}
}
