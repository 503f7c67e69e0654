/*
 * Supplies rows for a purchasing-area data chooser. getDataChooserResult loads every row of
 * pm_tab_obszary_zakupow and looks up each responsible login's full name. It keeps the rows whose
 * area contains the typed "obszar" criterion, ignoring case, and returns one page of them. The
 * match count is kept in the size field, so getDataChooserResultSize reports a real value only
 * after getDataChooserResult has run on the same instance.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class GetShoppingAreas implements DataChooser {
    /**
     * Count of matches from this instance's latest getDataChooserResult call, before paging.
     */
    private int size;

    private static Logger log = Logger.getLogger(GetShoppingAreas.class);
    
    /**
     * Returns the match count of the latest getDataChooserResult call on this instance.
     */
    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        
        List<Map<String,String>> results = new ArrayList<>();
        UserService userService = ServiceFactory.getUserService();
        
        String sTypedValue = mCriteria.get("obszar");
        // A missing criterion becomes the empty string, which every area contains, so all rows
        // match.
        if(sTypedValue == null){
            sTypedValue = "";
        }
        sTypedValue = sTypedValue.toUpperCase();
        
        String sQuery = "SELECT area, responsible_user FROM pm_tab_obszary_zakupow";
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("area", StandardBasicTypes.STRING);
        builder.addScalar("responsible_user", StandardBasicTypes.STRING);
        // No WHERE clause: the whole table is read on every call and filtered below in Java.
        List<Map<String, Object>> databaseResultsList = finder.find(builder);
        
        for(Map<String,Object> databaseRecordMap : databaseResultsList){
            
            String sArea = (String)databaseRecordMap.get("area");
            
            String sResponsibleUserLogin = (String)databaseRecordMap.get("responsible_user");
            String sResponsibleUserFullName = "";
            
            // The lookup runs for every row before the area filter, so rows that are later dropped
            // still cost a lookup and may log a warning. An unknown login leaves the full name
            // empty but is still returned.
            User user = userService.getUser(sResponsibleUserLogin);
            if(user != null){
                sResponsibleUserFullName = user.getFullName();
            } else {
                log.warn("Not found user for login: "+sResponsibleUserLogin);
            }
            
            // Both sides are upper-cased, so typing "it" matches an area such as "Zakupy IT".
            if(sArea.toUpperCase().contains(sTypedValue)){
                Map<String,String> record = new HashMap<>();
                record.put("obszar",sArea);
                record.put("osoba_odpowiedzialna",sResponsibleUserFullName);
                record.put("osoba_odpowiedzialna_login",sResponsibleUserLogin);
                results.add(record);
            }
            
        }
        
        size = results.size();
        // The page end is clamped to the match count. For example, 12 matches with start 10 and
        // limit 5 give indexes 10 to 12, which is two rows.
        return results.subList(nStartItem, ((nStartItem + nLimit) >size)? size : (nStartItem + nLimit));
    }
    
}
