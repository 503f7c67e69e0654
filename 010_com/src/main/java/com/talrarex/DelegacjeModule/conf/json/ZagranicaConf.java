/*
 * Holds the settings for foreign trips, read from a nested JSON object. The fields have no
 * @SerializedName annotations, so the JSON keys equal the field names. The collections start out
 * empty and the Double starts out null. Only the reduced allowance and the split flag have
 * setters, so only those two can be overridden after loading.
 */
package com.talrarex.DelegacjeModule.conf.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZagranicaConf {

	/**
	 * Each key maps to an array of strings, so positions in that array carry the separate values.
	 */
	private Map<String, String[]> dieta = new HashMap<String,String[]>();

	private Set<String> granica_odrazu = new HashSet<String>();

	/**
	 * Each country is a list of strings; Configuration reads its name at index 0.
	 */
	private List<List<String>> kraje = new ArrayList<List<String>>();

	private Map<String,String> kurs_do_obliczen = new HashMap<String,String>();

	private Double wysokosc_diety_gdy_pracodawca_zapewnil_posilek;

	/**
	 * A primitive flag, so it is false when the key is absent.
	 */
	private boolean rozdziel_ryczalty;

	public Map<String, String[]> getDieta() {
		return dieta;
	}

	public Set<String> getGranica_odrazu() {
		return granica_odrazu;
	}

	public List<List<String>> getKraje() {
		return kraje;
	}

	public Map<String, String> getKurs_do_obliczen() {
		return kurs_do_obliczen;
	}

	public void setWysokosc_diety_gdy_pracodawca_zapewnil_posilek(Double wysokosc_diety_gdy_pracodawca_zapewnil_posilek) {
		this.wysokosc_diety_gdy_pracodawca_zapewnil_posilek = wysokosc_diety_gdy_pracodawca_zapewnil_posilek;
	}

	public Double getWysokosc_diety_gdy_pracodawca_zapewnil_posilek() {
		return wysokosc_diety_gdy_pracodawca_zapewnil_posilek;
	}

	public boolean isRozdziel_ryczalty() {
		return rozdziel_ryczalty;
	}

	public void setRozdziel_ryczalty(boolean rozdziel_ryczalty) {
		this.rozdziel_ryczalty = rozdziel_ryczalty;
	}
}
