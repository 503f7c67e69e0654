/*
 * Supplies rows for a VAT-code data chooser. It keeps codes that start with the typed text,
 * filtered in SQL, under the key "kod_vat", and returns one page of them. The match count is
 * stored for getDataChooserResultSize, which depends on getDataChooserResult having run first on
 * the same instance.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.StandardBasicTypes;

public class GetVatCodes implements DataChooser {

    /**
     * Count of matches before paging, from this instance's latest getDataChooserResult call.
     */
    private int size;
    
    /**
     * Returns the count stored by this instance's latest getDataChooserResult call.
     */
    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }
    
    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        
        String sTypedValue = mCriteria.get("GetDataChooserContentServlet_parameter_query");
        // the typed value is passed to the query as a bound parameter
        List<Map<String, String>> results = new ArrayList<>();
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder("SELECT vat_code FROM pm_tab_vat_codes WHERE vat_code LIKE :typedValue");
        // Appending "%" makes this a prefix match, so typing "A" binds "A%".
        builder.setParameter("typedValue", sTypedValue + "%");
        builder.addScalar("vat_code", StandardBasicTypes.STRING);
        
        List<Map<String, Object>> dbRecords = finder.find(builder);
        for(Map<String,Object> dbRecord : dbRecords ){
            Map<String, String> map = new HashMap<>();
            map.put("kod_vat",(String)dbRecord.get("vat_code"));
            results.add(map);
        }
        
        size = results.size();
        // The page end is clamped to the match count. For example, 3 matches with start 0 and
        // limit 10 return all 3.
        return results.subList(nStartItem, ((nStartItem + nLimit) > size)? size : (nStartItem + nLimit));
    } 
 
}
