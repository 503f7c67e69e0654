/*
 * Supplies a data chooser with the vehicles registered under one person, each row holding the
 * vehicle columns from pm_custom_pojazdy plus a rate picked by engine volume. getDataChooserResult
 * first turns away two form states, then loads the rate lookup from pm_vvalues, queries the
 * vehicles for the nazwisko criterion and returns one page of rows. The number of rows found is
 * kept in a field that getDataChooserResultSize returns, so that size is only meaningful after a
 * result call on the same instance.
 */
package com.valdador.pwfl.client.util.extension.vehicles;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.type.StandardBasicTypes;

public class GetRegistrationNr implements DataChooser {
    public static final String V_TABLE_NAME = "pepp_stawki";
    /**
     * The first entry names the column whose cell becomes the lookup key; a cell from any other
     * column of the same row becomes the value.
     */
    public static final String[] V_TABLE_COLUMNS = { "pojemnosc_pojazdu", "stawka" };
    
    /**
     * Each key must equal, character for character, a cell stored under pojemnosc_pojazdu, because
     * it is used directly to look up the rate map.
     */
    private enum Rates {
        // enum type of rates in VALUE_LIST:
        // pojemnosc_pojazdu
        // stawka
        // if engine volume < 900
        LOWER_RATE("Mniejsza niż 900"),
        // if engine volume >= 900
        HIGHER_RATE("Większa/równa 900");
        
        String key;
        
        private Rates(String key) {
            this.key = key;
        }
    }
    
    /**
     * Row count from the most recent getDataChooserResult call; it stays 0 until then and is set
     * back to 0 when the criteria are turned away.
     */
    private int size;

    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder,
            Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        String sType = mCriteria.get("rodzaj_zmian");
        String sReport = mCriteria.get("typ_raportu");
        // An empty rodzaj_zmian is handled like the add-vehicle choice: no existing vehicles are
        // listed and the reported size drops to 0.
        if ( (sType != null) && ( sType.equalsIgnoreCase("Dodaj samochód") || sType.equalsIgnoreCase("") )) {
            size = 0;
            return result;
        }
        else if ((sReport != null) && (sReport.equalsIgnoreCase("Wszystkie samochody"))) {
            size = 0;
            return result;
        }

        Map<String, String> mapVolumeValues = GetVolumeValues();

        String name = mCriteria.get("nazwisko");
        String[] tab_values = { "nr_rejestracyjny", "adres", "typ_pojazdu", "marka", "model", "pojemnosc", "przeniesienie_km", "przeniesienie_wartosc" };
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder sb = new SQLBuilder();
        // Column names are joined into the query text while the person's name is bound as a
        // parameter; every column is read back as a string.
        sb.setQuery("SELECT " + StringUtils.join(tab_values, ",") + " FROM pm_custom_pojazdy WHERE nazwisko = :nazwisko");
        sb.setParameter("nazwisko", name);
        for (String field : tab_values) {
            sb.addScalar(field, StandardBasicTypes.STRING);
        }

        List<Map<String, Object>> data = finder.find(sb);
        for (Map<String, Object> map : data) {
            Map<String, String> resultOneRecord = new HashMap<String, String>();
            for (String field : tab_values) {
                resultOneRecord.put(field, map.get(field).toString());
            }
            
            // Volume is parsed from its string form, so a value that is not a plain integer makes
            // parseInt throw.
            int engine_volume = Integer.parseInt(map.get("pojemnosc").toString());
            // The boundary belongs to the higher rate: 899 gets LOWER_RATE, 900 gets HIGHER_RATE.
            if ( engine_volume >= 900 )
                resultOneRecord.put("stawka", mapVolumeValues.get(Rates.HIGHER_RATE.key));
            else
                resultOneRecord.put("stawka", mapVolumeValues.get(Rates.LOWER_RATE.key));

            result.add(resultOneRecord);
        }

        size = result.size();
        // Paging is done in memory after every row is built, with both bounds clamped to the list
        // size: 7 rows with start 5 and limit 5 give rows 5 and 6, and start 10 gives an empty
        // list.
        return result.subList(Math.min(nStartItem, result.size()), Math.min(nStartItem + nLimit, result.size()));
    }
    
    private Map<String, String> GetVolumeValues() {
        Map<String, String> result = new HashMap<String, String>();

        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder sb = new SQLBuilder();
        
        // Counts the rate rows stored for pepp_stawki; each of those rows is then fetched by its
        // id.
        sb.setQuery("SELECT count(DISTINCT vvalue_rowid) as c FROM pm_vvalues WHERE tableid = :tablename");
        sb.setParameter("tablename", V_TABLE_NAME);
        sb.addScalar("c", StandardBasicTypes.INTEGER);
        
        List<Map<String, Object>> data = finder.find(sb);
        int counter = 0;
        if (!data.isEmpty()) {
            counter = (int) data.get(0).get("c");
        }

        // Row ids are read as 0 through count-1, one query per row, so a row stored under any
        // other id is not fetched.
        for (int i = 0; i < counter; i++) {
            sb = new SQLBuilder();
            sb.setQuery("SELECT columnid, cellvalue FROM pm_vvalues WHERE tableid = :tablename AND vvalue_rowid = :row");
            sb.setParameter("tablename", V_TABLE_NAME);
            sb.setParameter("row", i);
            sb.addScalar("columnid", StandardBasicTypes.STRING);
            sb.addScalar("cellvalue", StandardBasicTypes.STRING);
            
            List<Map<String, Object>> columnValues = finder.find(sb);
            
            String key = "";
            String value = "";
            for (Map<String, Object> map : columnValues) {
                if ( V_TABLE_COLUMNS[0].equals(map.get("columnid").toString()) ) {
                    key = map.get("cellvalue").toString();
                }
                else {
                    value = map.get("cellvalue").toString();
                }
            }
            // A row lacking either cell is stored with an empty key or value, and a repeated key
            // overwrites the earlier one.
            result.put(key, value);
        }
        
        return result;
    }
}
