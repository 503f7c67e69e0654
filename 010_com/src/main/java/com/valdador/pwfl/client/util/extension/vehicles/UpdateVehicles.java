/*
 * Applies one vehicle change from a workflow step to pm_custom_pojazdy, choosing add, delete or
 * modify by the action-type text. execute unwraps each AppParameter value with a fixed cast,
 * escapes the text fields and builds two parallel arrays of column names and values, which the
 * insert and update statements share by index. Only the registration-number existence check binds
 * a parameter; the write statements are assembled as SQL text and run through the query executor.
 * An action text matching none of the three choices changes nothing.
 */
package com.valdador.pwfl.client.util.extension.vehicles;

import com.valdador.cuf.sql.query.DMLQuery;
import com.valdador.cuf.sql.query.QueryExecutor;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class UpdateVehicles {
    public static void execute(AppParameter actionType, AppParameter user, AppParameter regNr, AppParameter address,
            AppParameter carType, AppParameter brand, AppParameter model, AppParameter engineVol,
            AppParameter transferKm, AppParameter transferValue, AppParameter comments)
    {
        String sActionType = (String)actionType.the_value;
        String sRegNr = (String)regNr.the_value;
        String sUser = (String)user.the_value;
        String sAddress = (String)address.the_value;
        String sCarType = (String)carType.the_value;
        String sBrand = (String)brand.the_value;
        String sModel = (String)model.the_value;
        // These casts require the workflow to deliver Long and Double objects; numbers are written
        // in their toString form and need no quote escaping.
        Long lEngineVol = (Long)engineVol.the_value;
        Double dblTransferKm = (Double)transferKm.the_value;
        Double dblTransferValue = (Double)transferValue.the_value;

        // Order matters: values[i] belongs to keys[i], and both addVehicle and modifyVehicle rely
        // on that pairing.
        String[] keys = { "nazwisko", "nr_rejestracyjny",  "adres", "typ_pojazdu", "marka", "model", "pojemnosc", "przeniesienie_km", "przeniesienie_wartosc" };
        // Text values are escaped once here. escapeSql returns null for null, and StringUtils.join
        // writes a null element as an empty string, so such a column gets ''.
        String[] values = { escapeSql(sUser), escapeSql(sRegNr), escapeSql(sAddress), escapeSql(sCarType), escapeSql(sBrand), escapeSql(sModel), lEngineVol.toString(), dblTransferKm.toString(), dblTransferValue.toString() };
        
        if (sActionType.equalsIgnoreCase("Dodaj samochód")) {
            // A duplicate registration number inserts nothing and instead writes a message back
            // through the comments parameter.
            if (!regNrExists(sRegNr)) {
                addVehicle(keys, values);
            }
            else {
                comments.the_value = "Samochód o podanym numerze rejestracyjnym znajduje się już w bazie.";
            }
        }
        else if (sActionType.equalsIgnoreCase("Usuń samochód")) {
            // The raw number is passed because deleteVehicle escapes it itself.
            deleteVehicle(sRegNr);
        }
        else if (sActionType.equalsIgnoreCase("Zmień dane samochódu/adresu")) {
            modifyVehicle(sRegNr, keys, values);
        }
    }

    // doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Example: O'Brien becomes O''Brien, which the database reads back as O'Brien inside
        // quotes.
        return value.replace("'", "''");
    }

    private static boolean regNrExists(String sRegNr) {
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder sql = new SQLBuilder();
        
        sql.setQuery("SELECT COUNT(nr_rejestracyjny) AS c FROM pm_custom_pojazdy WHERE nr_rejestracyjny = :nr_rej");
        sql.setParameter("nr_rej", sRegNr);
        // The count is read as a string scalar and parsed to int; any count above zero means the
        // number is already taken.
        sql.addScalar("c", StandardBasicTypes.STRING);
        List<Map<String, Object>> data = finder.find(sql);
        if (!data.isEmpty()) {
            int nNr = Integer.parseInt(data.get(0).get("c").toString());
            if ( nNr > 0 ) {
                return true;
            }
        }
        return false;
    }
    
    private static void addVehicle(String[] keys, String[] values) {
        StringBuilder sbQuery = new StringBuilder("INSERT INTO pm_custom_pojazdy");
        sbQuery.append(" (" + StringUtils.join(keys, ", ") + ") ");
        sbQuery.append("VALUES");
        // Every value, numbers included, is wrapped in single quotes, e.g. ('u1', 'XY 123', ...,
        // '1600', '12.5', '3.0').
        sbQuery.append(" ('" + StringUtils.join(values, "', '") + "') ");
        
        QueryExecutor qExecutor = CufComponentFactory.getQueryExecutor();
        DMLQuery query = new DMLQuery();
        query.setQuery(sbQuery.toString());
        qExecutor.executeUpdate(query);
    }
    
    private static void deleteVehicle(String sRegNr) {
        StringBuilder sbQuery = new StringBuilder("DELETE FROM pm_custom_pojazdy");
        sbQuery.append(" WHERE nr_rejestracyjny = '" + escapeSql(sRegNr) + "'");
        
        QueryExecutor qExecutor = CufComponentFactory.getQueryExecutor();
        DMLQuery query = new DMLQuery();
        query.setQuery(sbQuery.toString());
        qExecutor.executeUpdate(query);
    }
    
    private static void modifyVehicle(String sRegNr, String[] keys, String[] values) {
        List<String> listKeyValue = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            // The registration number identifies the row in the WHERE clause, so it is left out of
            // SET and cannot be changed here.
            if (!keys[i].equals("nr_rejestracyjny"))
            listKeyValue.add(keys[i] + "='" + values[i] + "'");
            
        }
        StringBuilder sbQuery = new StringBuilder("UPDATE pm_custom_pojazdy");
        sbQuery.append(" SET ");
        sbQuery.append(StringUtils.join(listKeyValue, ", "));
        // Escaped here because sRegNr arrives unescaped; the SET values were already escaped in
        // execute.
        sbQuery.append(" WHERE nr_rejestracyjny = '" + escapeSql(sRegNr) + "'");
        
        QueryExecutor qExecutor = CufComponentFactory.getQueryExecutor();
        DMLQuery query = new DMLQuery();
        query.setQuery(sbQuery.toString());
        qExecutor.executeUpdate(query);
    }
}
