/*
 * Looks up distinct maszyna values from the maszyny table for the opis field. The lookup is
 * limited to machines whose mpk_indentyfikator starts with the id of the mpk chosen in the
 * criteria. getMpkConditionPart finds that id by running a DCGraffitiMPK lookup with the mpk and
 * konto criteria, so that chooser's account filter applies here as well. The resulting LIKE
 * fragment goes to a ClientPSQLDataChooser along with the caller's criteria and paging, and the
 * reported total is kept in size.
 */
package com.valdador.pwfl.client.graffiti.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCGraffitiOpis implements DataChooser
{
    private static final String DESC_ID = "maszyna";
    private static final String TABLE_NAME = "maszyny";
    private static final String DESC_DC_ID = "opis";
    private static final String MPK_DC = "mpk";
    /**
     * The second placeholder receives "%" as an argument, so String.format leaves a literal LIKE
     * wildcard after the id.
     */
    private static final String MPK_CONDITION_PART = " mpk_indentyfikator like '%s%s' ";
    private static final String ACCOUNT_ID = "konto";
    private static final String MPK_ID_ID = "id";
    
    public int size;
    
    public DCGraffitiOpis()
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
    	List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(DESC_ID);
    	List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(DESC_ID);
    	
    	// Empty string when the mpk lookup finds nothing, the same value the other choosers pass
    	// when they have no condition.
    	String mpkConditionPart = getMpkConditionPart(mCriteria);
    	
    	ClientPSQLDataChooser psqlDataChooser = new ClientPSQLDataChooser("", TABLE_NAME, mpkConditionPart, fieldsFilterByFieldValue, fieldsReturnFromTable, DESC_ID, nStartItem, nLimit);
    	psqlDataChooser.setDCKeyValueFromCriteria(mCriteria);
    	psqlDataChooser.setDistinct(true);
    	
    	List<Map<String, String>> result = psqlDataChooser.getQueryResult();
    	result = getRecordsWithXPDLIds(result);
        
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
		List<Map<String, String>> xpdlResult = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : result) {
			Map<String, String> xpdlRecord = new HashMap<>();
			// Exposes the maszyna column under the opis key.
			xpdlRecord.put(DESC_DC_ID, record.get(DESC_ID));
			xpdlResult.add(xpdlRecord);
		}
		return xpdlResult;
	}
	
	
	private String getMpkConditionPart(Map<String, String> mCriteria) {
		String result = "";
		
		String mpk = mCriteria.get(MPK_DC);
		Map<String, String> mMpkCriteria = new HashMap<>();
		// The mpk value goes in under this query parameter key, and konto is copied so
		// DCGraffitiMPK.getAccountCodition can build its account filter.
		mMpkCriteria.put("GetDataChooserContentServlet_parameter_query", mpk);
		String account = mCriteria.get(ACCOUNT_ID);
		mMpkCriteria.put(ACCOUNT_ID, account);
		Map<String, String> mMpkCustomKeys = new HashMap<>();
		
		DCGraffitiMPK dcMpk = new DCGraffitiMPK();
		// Only the first of at most two rows is used: its id "12 " is trimmed to "12" and yields "
		// mpk_indentyfikator like '12%' ".
		List<Map<String, String>> mpkResultDc = dcMpk.getDataChooserResult(0, 2, "", "", mMpkCriteria, mMpkCustomKeys);
		if (mpkResultDc.size() > 0) {
			String mpkId = mpkResultDc.get(0).get(MPK_ID_ID);
			mpkId = mpkId.trim();
			result = String.format(MPK_CONDITION_PART, mpkId, "%");
		}
		
		return result;
	}
}
