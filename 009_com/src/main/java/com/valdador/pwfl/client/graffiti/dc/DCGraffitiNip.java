/*
 * Looks up rows of the dostawcy table and returns their name, nip, id and address under the keys
 * the form expects. getDataChooserResult passes the criteria and paging to a
 * ClientPSQLDataChooser, and getRecordsWithXPDLIds renames the columns. The reported total is
 * stored in size, which getDataChooserResultSize returns whatever arguments it receives.
 */
package com.valdador.pwfl.client.graffiti.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCGraffitiNip implements DataChooser
{
    private static final String NAME_ID = "nazwa_kontrahenta";
    private static final String VAT_REGISTER_NO = "nip";
    private static final String NO = "id_kontrahenta";
    private static final String ADDRES = "adres";
    private static final String TABLE_NAME = "dostawcy";
    private static final String NIP_DC_ID = "nip";
    private static final String VANTOR_DC_ID = "dostawca";
    private static final String VANTOR_NO_DC_ID = "nr_dostawcy";
    private static final String VANTOR_ADDRES_DC_ID = "adres";
    
    /**
     * 0 until getDataChooserResult first runs on this instance.
     */
    public int size;
    
    public DCGraffitiNip()
    {
    }
    
    public List<Map<String, String>> getDataChooserResult(
            int nStartItem, 
            int nLimit,
            String sOrderProperty, 
            String sOrder,
            Map<String, String> mCriteria, 
            Map<String, String>  mCustomKeys) 
    {
    	List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(NAME_ID, VAT_REGISTER_NO, NO, ADDRES);
    	// Both lists name the same four columns; getRecordsWithXPDLIds reads all four from each
    	// returned row.
    	List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(NAME_ID, VAT_REGISTER_NO, NO, ADDRES);
    	
    	ClientPSQLDataChooser psqlDataChooser = new ClientPSQLDataChooser("", TABLE_NAME, "", fieldsFilterByFieldValue, fieldsReturnFromTable, NAME_ID, nStartItem, nLimit);
    	psqlDataChooser.setDCKeyValueFromCriteria(mCriteria);
    	
    	List<Map<String, String>> result = psqlDataChooser.getQueryResult();
    	result = getRecordsWithXPDLIds(result);
        
        // Kept in this instance; getDataChooserResultSize returns it, whatever criteria it is
        // later given.
        size = psqlDataChooser.getResultSize();
        return result;
    }
    
    public int getDataChooserResultSize(
            Map<String, String> mCriteria, 
            Map<String, String>  mCustomKeys) 
    {
        return size;
    }
    
    /**
     * Renames columns for the form: nazwa_kontrahenta becomes dostawca and id_kontrahenta becomes
     * nr_dostawcy, while nip and adres keep their names. For example, {nazwa_kontrahenta=A, nip=1,
     * id_kontrahenta=7, adres=X} becomes {dostawca=A, nip=1, nr_dostawcy=7, adres=X}.
     */
    private List<Map<String, String>> getRecordsWithXPDLIds(List<Map<String, String>> result) {
		List<Map<String, String>> xpdlResult = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : result) {
			Map<String, String> xpdlRecord = new HashMap<>();
			xpdlRecord.put(VAT_REGISTER_NO, record.get(VAT_REGISTER_NO));
			xpdlRecord.put(VANTOR_DC_ID, record.get(NAME_ID));
			xpdlRecord.put(VANTOR_NO_DC_ID, record.get(NO));
			xpdlRecord.put(VANTOR_ADDRES_DC_ID, record.get(ADDRES));
			xpdlResult.add(xpdlRecord);
		}
		return xpdlResult;
	}
}
