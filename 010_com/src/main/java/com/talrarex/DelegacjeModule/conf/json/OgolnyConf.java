/*
 * Gson fills this class from the module's main JSON configuration, taking each field's JSON key
 * from its @SerializedName. The maps, sets and lists start out empty, so a missing key leaves an
 * empty collection. The string arrays, the nested KrajConf and ZagranicaConf objects and the
 * currency name have no initial value and stay null when absent. The getters return the stored
 * collections and arrays themselves, not copies, so a caller who changes one changes the
 * configuration seen by every other reader.
 */
package com.talrarex.DelegacjeModule.conf.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OgolnyConf {

    /**
     * Maps string keys to string values exactly as written in the JSON; later entries with the
     * same key overwrite earlier ones.
     */
    @SerializedName("mapping_zmienne_procesu")
    private Map<String,String> mappingZmProcesu = new HashMap<String,String>();

    /**
     * Primitive flags, including the two below, read as false when their key is absent.
     */
    @SerializedName("ostrzezenie_gdy_daty_niezgodne")
    private boolean ostrzezenie_gdy_daty_niezgodne;

    @SerializedName("tabela_wydatkow_widoczna")
    private boolean tabela_wydatkow_widoczna;

    @SerializedName("rodzaj_wydatku_widoczny")
    private boolean rodzaj_wydatku_widoczny;

    /**
     * The PDF settings for the summary and the vehicle record are kept as two separate string maps
     * under their own JSON keys.
     */
    @SerializedName("generowanie_pdf_podsumowanie_rozliczenia")
    private Map<String, String> pdf_podsumowanie_rozliczenia = new HashMap<String, String>();

    @SerializedName("generowanie_pdf_karta_ewidencji_pojazdu")
    private Map<String, String> pdf_karta_ewidencji_pojazdu = new HashMap<String, String>();

    @SerializedName("before_save_on_map")
    private Map<String,String> beforeSaveOnMap = new HashMap<String,String>();

    /**
     * Unlike the neighbouring maps, these id arrays have no default, so getIdTabeliPodsumowan,
     * getIdTabeliKosztow and getIdTabeliWydatkow can return null.
     */
    @SerializedName("id_tabeli_podsumowan")
    private String[] idTabeliPodsumowan;

    @SerializedName("mapping_podsumowan")
    private Map<String,String> mappingPodsumowan = new HashMap<String,String>();

    @SerializedName("id_tabeli_kosztow")
    private String[] idTabeliKosztow;

    @SerializedName("mapping_kosztow")
    private Map<String,String> mappingKosztow = new HashMap<String,String>();

    @SerializedName("id_tabeli_wydatkow")
    private String[] idTabeliWydatkow;

    @SerializedName("mapping_wydatkow")
    private Map<String,String> mappingWydatkow = new HashMap<String,String>();

    /**
     * Nested objects are built by Gson from their own JSON objects and are null when the key is
     * missing.
     */
    @SerializedName("kraj")
    private KrajConf kraj;

    @SerializedName("zagranica")
    private ZagranicaConf zagranica;

    /**
     * Read from a JSON array into a set, so repeated entries collapse into one and their order is
     * not kept.
     */
    @SerializedName("kilometrowka_dla")
    private Set<String> kilometrowkaDla = new HashSet<String>();

    @SerializedName("wymog_ewidencji_pojazdu")
    private Set<String> wymogEwidencjiPojazdu = new HashSet<String>();

    /**
     * Each element is itself a JSON array of strings. Configuration reads the name from index 0
     * and the rate from index 1, so each row needs at least two entries.
     */
    @SerializedName("kilometrowka")
    private List<String[]> kilometrowka = new ArrayList<String[]>();

    @SerializedName("rodzaj_wydatku")
    private List<String[]> rodzaj_wydatku = new ArrayList<String[]>();

    @SerializedName("wydatki_waluty")
    private List<String[]> wydatki_waluty = new ArrayList<String[]>();

    /**
     * Configuration reads the name of each row from index 0.
     */
    @SerializedName("srodek_transportu")
    private List<String[]> srodekTransportu = new ArrayList<String[]>();

    /**
     * The JSON key is spelled nawa_polskiej_waluty, which differs from the field name. The
     * configuration file must use this spelling, otherwise the value stays null.
     */
    @SerializedName("nawa_polskiej_waluty")
    private String nazwaPolskiejWaluty;

    /**
     * Returns the live map, so any change made through it is visible to every holder of this
     * OgolnyConf.
     */
    public Map<String, String> getMappingZmProcesu() {
        return mappingZmProcesu;
    }

    public boolean isOstrzezenie_gdy_daty_niezgodne() {
        return ostrzezenie_gdy_daty_niezgodne;
    }

    public boolean isTabela_wydatkow_widoczna() {
        return tabela_wydatkow_widoczna;
    }

    public boolean isRodzaj_wydatku_widoczny() {
        return rodzaj_wydatku_widoczny;
    }

    public Map<String, String> getPdf_podsumowanie_rozliczenia() {
        return pdf_podsumowanie_rozliczenia;
    }

    public Map<String, String> getPdf_karta_ewidencji_pojazdu() {
        return pdf_karta_ewidencji_pojazdu;
    }

    public Map<String, String> getBeforeSaveOnMap() {
        return beforeSaveOnMap;
    }

    public String[] getIdTabeliPodsumowan() {
        return idTabeliPodsumowan;
    }

    public Map<String, String> getMappingPodsumowan() {
        return mappingPodsumowan;
    }

    public String[] getIdTabeliKosztow() {
        return idTabeliKosztow;
    }

    public Map<String, String> getMappingKosztow() {
        return mappingKosztow;
    }

    public String[] getIdTabeliWydatkow() {
        return idTabeliWydatkow;
    }

    public Map<String, String> getMappingWydatkow() {
        return mappingWydatkow;
    }

    public KrajConf getKraj() {
        return kraj;
    }

    public ZagranicaConf getZagranica() {
        return zagranica;
    }

    public Set<String> getKilometrowkaDla() {
        return kilometrowkaDla;
    }

    public List<String[]> getKilometrowka() {
        return kilometrowka;
    }

    /**
     * The getter name is camel case while the field uses an underscore; only the JSON key on the
     * field controls how it is read.
     */
    public List<String[]> getRodzajWydatku() {
        return rodzaj_wydatku;
    }

    public List<String[]> getWydatki_waluty() {
        return wydatki_waluty;
    }

    public List<String[]> getSrodekTransportu() {
        return srodekTransportu;
    }

    public Set<String> getWymogEwidencjiPojazdu() {
        return wymogEwidencjiPojazdu;
    }

    public String getNazwaPolskiejWaluty() {
        return nazwaPolskiejWaluty;
    }

}
