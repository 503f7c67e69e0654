/*
 * Holds four nullable amounts read from a JSON object. There are no @SerializedName annotations,
 * so the JSON keys must match the field names exactly. There are no setters, so the values come
 * only from reflective filling such as Gson's, and a missing key leaves its getter returning null.
 */
package com.talrarex.DelegacjeModule.conf.json;

/**
 * Klasa służy do mapowania danych z pliku .json do klasy java.
 */
public class KrajConf {
	
	private Double dieta;
	private Double ryczalt_nocleg;
	private Double ryczalt_komunikacja_miejska;
	private Double wysokosc_diety_gdy_pracodawca_zapewnil_posilek;

	public Double getDieta() {
		return dieta;
	}
	
	public Double getRyczalt_nocleg() {
		return ryczalt_nocleg;
	}

	public Double getRyczalt_komunikacja_miejska() {
		return ryczalt_komunikacja_miejska;
	}

	public Double getWysokosc_diety_gdy_pracodawca_zapewnil_posilek() {
		return wysokosc_diety_gdy_pracodawca_zapewnil_posilek;
	}


}
