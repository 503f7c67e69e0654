/*
 * Holds one accounting item of an invoice as a plain bean of getters and setters with no checks.
 * ExportData creates one per entry of its semicolon-separated account list and adds it to the
 * invoice.
 */
package com.valdador.client.invoices.integration;

/*
Object DecreePosition contains accounting item
*/
public class DecreePosition
{
	private String mpk;
	private String konto;
	/**
	 * Net amount of this item as a Double object, so it can be null when never set.
	 */
	private Double kwotaNettoPos;
	/**
	 * The VAT rate is kept as text exactly as entered, unlike the numeric VAT amount.
	 */
	private String stawkaVAT;
	/**
	 * VAT amount of the item. ExportData stores 0.0 here when the entry is blank.
	 */
	private Double vat;
	private Double kwotaBruttoPos;
	private String opisPozycji;
	private String rodzaj;
	private String odliczenia;
	
	public String getMpk() {
		return mpk;
	}
	public void setMpk(String mpk) {
		this.mpk = mpk;
	}
	public String getKonto() {
		return konto;
	}
	public void setKonto(String konto) {
		this.konto = konto;
	}
	public Double getKwotaNettoPos() {
		return kwotaNettoPos;
	}
	public void setKwotaNettoPos(Double kwotaNettoPos) {
		this.kwotaNettoPos = kwotaNettoPos;
	}
	public String getOpisPozycji() {
		return opisPozycji;
	}
	public void setOpisPozycji(String opisPozycji) {
		this.opisPozycji = opisPozycji;
	}

	public String getStawkaVAT() {
		return stawkaVAT;
	}
	public void setStawkaVAT(String stawkaVAT) {
		this.stawkaVAT = stawkaVAT;
	}
	public Double getVat() {
		return vat;
	}
	public void setVat(Double vat) {
		this.vat = vat;
	}
	public Double getKwotaBruttoPos() {
		return kwotaBruttoPos;
	}
	public void setKwotaBruttoPos(Double kwotaBruttoPos) {
		this.kwotaBruttoPos = kwotaBruttoPos;
	}
	public String getRodzaj() {
		return rodzaj;
	}
	public void setRodzaj(String rodzaj) {
		this.rodzaj = rodzaj;
	}
	public String getOdliczenia() {
		return odliczenia;
	}
	public void setOdliczenia(String odliczenia) {
		this.odliczenia = odliczenia;
	}
	
	
	
}
