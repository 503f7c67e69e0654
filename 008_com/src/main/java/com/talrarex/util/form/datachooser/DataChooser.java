package com.talrarex.util.form.datachooser;

import java.util.List;
import java.util.Map;

import org.glowroot.agent.api.Instrumentation;

/**
 * Interfejs obsługi systemu predefiniowanych kontrolek z autouzupełnianiem. 
 */
public interface DataChooser {

    /**
     * Metoda zwraca liczbę rekordów spełniających kryteria wyszukiwania.
     */
    @Instrumentation.TraceEntry(timer = "Getting interface datachooser data size", message = "Getting interface datachooser data size [{{this.getClass.getName}}]")
    int getDataChooserResultSize(Map<String, String> request, Map<String, String> param);
    
    /**
     * Pobiera listę rekordów.
     */
    @Instrumentation.TraceEntry(timer = "Getting interface datachooser data", message = "Getting interface datachooser data [{{this.getClass.getName}}] (start: {{0}}, offset: {{1}}, orderBy: {{2}}, orderDir: {{3}})")
    List<Map<String, String>> getDataChooserResult(int start, int offset, String sortField, String sortDir, Map<String, String> request, Map<String, String> param);
    
    /**
     * Interface fields are implicitly public static final. This key names the request entry that
     * carries the search text.
     */
    String S_QUERY_CRITERIA_KEY = "GetDataChooserContentServlet_parameter_query";
    /**
     * Numer rekordu, z którego korzysta użytkownik
     */
    String ROW_INDEX_IN_TABLE = "rowIndexInTable";
 
}
