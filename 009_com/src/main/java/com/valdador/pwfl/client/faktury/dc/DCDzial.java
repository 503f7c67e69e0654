/*
 * Loads chooser rows through ClientDataChooser under the query name pm_client_area, then adds a
 * combined display column to each row. Before the query it derives a key from the criteria with
 * ClientTools.getDCKEYFromCodePart and writes it back into mCriteria. It also puts NameForQuery
 * into mCustomKeys, so both maps the caller passes in are changed. Any exception is logged and the
 * method returns an empty list. getDataChooserResultSize returns the stored count of the last
 * positive query.
 */
package com.valdador.pwfl.client.faktury.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCDzial implements DataChooser {
	private static Logger log = Logger.getLogger(DCDzial.class);
	public int size;

	private static final String NAME_FOR_QUERY = "pm_client_area";
	
	private static final Object CODE_NAME = "kod_dzialu";
	private static final Object DESC_NAME = "nazwa";
	
	private static final String PATTERN = "%s | %s";
	
	private static final String DC_NAME = "dzial";
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		
		// The derived key is sent to the delegate under the
		// GetDataChooserContentServlet_parameter_query criterion. That entry replaces any value
		// the caller had under that key.
		String dckey = ClientTools.getDCKEYFromCodePart( mCriteria);
		mCriteria.put("GetDataChooserContentServlet_parameter_query", dckey);
		try{
			mCustomKeys.put("NameForQuery", NAME_FOR_QUERY);
			ClientDataChooser cdc = new ClientDataChooser();
			List<Map<String, String>> pwData = new ArrayList<Map<String, String>>();
			pwData = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
			int pwSize = cdc.getDataChooserResultSize();
			// Rows and size are taken only when the delegate reports a positive count. Otherwise
			// the empty list made above is returned and size keeps its earlier value.
			if(pwSize > 0){
				result = pwData;
				convertToCodeToCodeDescription(result);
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
	 * Writes into each row, under the key dzial, the kod_dzialu and nazwa values joined by
	 * PATTERN. For example, code 12 and name Sales give "12 | Sales". A missing column is
	 * formatted as the text null.
	 */
	private void convertToCodeToCodeDescription(List<Map<String, String>> listToConvert) {
		for(Map<String, String> record : listToConvert){
			log.debug("record: " + record);
			String code = record.get(CODE_NAME);
			String name = record.get(DESC_NAME);
			String newRecordValue = String.format(PATTERN, code , name);
			record.put(DC_NAME, newRecordValue);
		}
	}

}
