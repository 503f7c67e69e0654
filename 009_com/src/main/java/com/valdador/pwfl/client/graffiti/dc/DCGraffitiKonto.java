/*
 * Looks up account values from the konta table for a data chooser and returns each row reduced to
 * its konto column. getDataChooserResult passes the caller's criteria and paging (nStartItem,
 * nLimit) to a ClientPSQLDataChooser and copies the rows into fresh maps. It stores the total
 * count that chooser reports in size, so getDataChooserResultSize is only meaningful after a
 * result call on the same instance.
 */
package com.valdador.pwfl.client.graffiti.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCGraffitiKonto implements DataChooser
{
    private static final String ACCOUNT_ID = "konto";
    private static final String TABLE_NAME = "konta";
    private static final String ACCOUNT_DC_ID = "konto";
    
    /**
     * Row count from the latest getDataChooserResult call on this instance; 0 until the first
     * call.
     */
    public int size;
    
    public DCGraffitiKonto()
    {
    }
    
    /**
     * sOrderProperty, sOrder and mCustomKeys are accepted but not read here.
     */
    public List<Map<String, String>> getDataChooserResult(
            int nStartItem, 
            int nLimit,
            String sOrderProperty, 
            String sOrder,
            Map<String, String> mCriteria, 
            Map<String, String>  mCustomKeys) 
    {
    	List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(ACCOUNT_ID);
    	List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(ACCOUNT_DC_ID);
    	
    	ClientPSQLDataChooser psqlDataChooser = new ClientPSQLDataChooser("", TABLE_NAME, "", fieldsFilterByFieldValue, fieldsReturnFromTable, ACCOUNT_ID, nStartItem, nLimit);
    	psqlDataChooser.setDCKeyValueFromCriteria(mCriteria);
    	
    	List<Map<String, String>> result = psqlDataChooser.getQueryResult();
    	result = getRecordsWithXPDLIds(result);
        
        // Kept in this instance; getDataChooserResultSize ignores its arguments and returns the
        // count of the latest call on it.
        size = psqlDataChooser.getResultSize();
        return result;
    }
    
    public int getDataChooserResultSize(
            Map<String, String> mCriteria, 
            Map<String, String>  mCustomKeys) 
    {
        return size;
    }
    
    private List<Map<String, String>> getRecordsWithXPDLIds(List<Map<String, String>> result) {
		// Each output map holds only the konto key, so any other returned column is dropped; a row
		// without konto yields a null value.
		List<Map<String, String>> xpdlResult = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : result) {
			Map<String, String> xpdlRecord = new HashMap<>();
			xpdlRecord.put(ACCOUNT_ID, record.get(ACCOUNT_ID));
			xpdlResult.add(xpdlRecord);
		}
		return xpdlResult;
	}
}
