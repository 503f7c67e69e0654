/*
 * Looks up mpk entries from the mpk table, restricted to the account given in the criteria, and
 * returns each row's mpk and id values. getDataChooserResult turns the konto criterion into a
 * WHERE fragment with getAccountCodition. It hands that fragment, the criteria and the paging
 * values to a ClientPSQLDataChooser and keeps the reported total in size for
 * getDataChooserResultSize. DCGraffitiOpis also runs this chooser to resolve an mpk to its id.
 */
package com.valdador.pwfl.client.graffiti.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCGraffitiMPK implements DataChooser
{
    private static final String MPK_ID = "mpk";
    private static final String MPK_ID_ID = "id";
    private static final String TABLE_NAME = "mpk";
    private static final String MPK_DC_ID = "mpk";
    private static final String ACCOUNT_ID = "konto";
    private static final String ACCOUNT_WHERE = " id = '%s' ";
    
    /**
     * Count from the latest getDataChooserResult; 0 before any call.
     */
    public int size;
    
    public DCGraffitiMPK()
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
    	List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(MPK_ID, MPK_ID_ID);
    	List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(MPK_DC_ID);
    	
    	// The fragment compares the id column with the account; for example, criteria konto "401
    	// Cash" gives " id = '401' ".
    	String accountCondition = getAccountCodition(mCriteria);
    	
    	ClientPSQLDataChooser psqlDataChooser = new ClientPSQLDataChooser("", TABLE_NAME, accountCondition, fieldsFilterByFieldValue, fieldsReturnFromTable, MPK_ID, nStartItem, nLimit);
    	psqlDataChooser.setDCKeyValueFromCriteria(mCriteria);
    	
    	List<Map<String, String>> result = psqlDataChooser.getQueryResult();
    	result = getRecordsWithXPDLIds(result);
        
        // Kept in this instance, read back by getDataChooserResultSize.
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
		// Keeps mpk and id only; DCGraffitiOpis reads id from these maps to build its filter.
		List<Map<String, String>> xpdlResult = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : result) {
			Map<String, String> xpdlRecord = new HashMap<>();
			xpdlRecord.put(MPK_ID, record.get(MPK_ID));
			xpdlRecord.put(MPK_ID_ID, record.get(MPK_ID_ID));
			xpdlResult.add(xpdlRecord);
		}
		return xpdlResult;
	}
	
	/**
	 * Uses the text before the first space of the konto criterion, trimmed, so "401 Cash" narrows
	 * to "401" and "a'b x" gives " id = 'a''b' ". The konto entry must be present in mCriteria.
	 */
	public static String getAccountCodition(Map<String, String> mCriteria) {
		String result = "";
		String account = mCriteria.get(ACCOUNT_ID);
		
		String[] aAccount = account.split(" ");
		if (aAccount.length > 0) {
			// quotes are doubled so the value stays inside the SQL string literal
			String accountCondition = aAccount[0].trim().replace("'", "''");
			result = String.format(ACCOUNT_WHERE, accountCondition);
		}
		
		return result;
	}
}
