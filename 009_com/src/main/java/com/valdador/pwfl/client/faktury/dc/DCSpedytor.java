/*
 * Loads user rows through ClientDataChooser under the query name pm_client_cust_as_user, which is
 * written into mCustomKeys as NameForQuery. It then adds a full-name column to each row. Any
 * exception is logged and the method returns an empty list. getDataChooserResultSize returns the
 * stored count from the last query that found rows.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCSpedytor implements DataChooser {
	private static Logger log = Logger.getLogger(DCSpedytor.class);
	public int size;

	private static final String NAME_FOR_QUERY = "pm_client_cust_as_user";
	
	private static final String FULL_NAME_PETTERN = "%s %s";
	
	/**
	 * Of these column ids only firstname and lastname, at indexes 2 and 3, are read.
	 */
	private final String[] COLUMN_IDS = {"pw_user_login","as_user_number","firstname","lastname"};
	/**
	 * Key of the column that addUserFullNameToResult adds to every row.
	 */
	private final String[] ADDITIONAL_COLUMN_ID = {"pw_user_full_name"};

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try{
			mCustomKeys.put("NameForQuery", NAME_FOR_QUERY);
			ClientDataChooser cdc = new ClientDataChooser();
			List<Map<String, String>> pwData = new ArrayList<Map<String, String>>();
			pwData = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
			int pwSize = cdc.getDataChooserResultSize();
			// Rows and size are taken only when the count is positive. Otherwise the empty list is
			// returned and size keeps its earlier value.
			if(pwSize > 0){
				result = pwData;
				addUserFullNameToResult(result);
				this.size = pwSize;
			}
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
		}
		return result;
	}


	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
	
	/**
	 * Writes pw_user_full_name into each row as firstname and lastname joined by one space. For
	 * example, A and B give "A B". A missing part appears as the text null.
	 */
	private void addUserFullNameToResult(List<Map<String, String>> listToConvert) {
		for(Map<String, String> record : listToConvert){
			log.debug("record: " + record);
			String firstname = record.get(COLUMN_IDS[2]);
			String lastname = record.get(COLUMN_IDS[3]);
			String fullName = String.format(FULL_NAME_PETTERN, firstname , lastname);
			
			record.put(ADDITIONAL_COLUMN_ID[0], fullName);
		}
	}

}
