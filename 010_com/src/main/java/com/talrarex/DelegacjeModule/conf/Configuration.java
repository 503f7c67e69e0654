/*
 * Keeps one process-wide OgolnyConf in a static field with a getter and setter, and defines fixed
 * positions for reading fields out of configuration rows held as string arrays.
 */
package com.talrarex.DelegacjeModule.conf;

import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;

/**
 * Klasa Configuration zawiera ustawienia konfiguracji dla modułu DelegacjeModule
 */
public class Configuration {

    /**
     * The name is at position 0 and the rate at position 1 of each row.
     */
    public static final int kilometrowka_idx_name = 0;
    public static final int kilometrowka_idx_stawka = 1;
    public static final int srodek_transportu_idx_name = 0;
    public static final int kraje_idx_name = 0;

    /**
     * Null until setOgolnyConf is first called; every caller shares whatever object was set last.
     */
    private static OgolnyConf ogolnyConf;

    public static OgolnyConf getOgolnyConf() {
        return ogolnyConf;
    }

    public static void setOgolnyConf(OgolnyConf ogolnyConf) {
        Configuration.ogolnyConf = ogolnyConf;
    }

}
