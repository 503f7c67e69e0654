/*
 * Lists cost center values for a data chooser. It passes the request to DCDimensionCode with the
 * dimension code COSTCENTER, copies that chooser's result size into the public size field, and
 * renames each row's code and name to mpk and mpk_opis. No second query is made here.
 */
package com.valdador.pwfl.client.navision.dc;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCNavisionMpk implements DataChooser {
	
	/**
	 * Set on each call from DCDimensionCode's size, before rows are remapped, so it equals the
	 * count that chooser reported.
	 */
	public int size = 0;
	private static Logger log = Logger.getLogger(DCNavisionMpk.class);
	private static final String DIMENSION_CODE = "COSTCENTER";
	private static final String MPK_DC = "mpk";
	private static final String MPK_DESC_DC = "mpk_opis";
	private static final String MPK_COLUMN_ID = "code";
	private static final String MPK_COLUMN_DESC_ID = "name";


	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return getDataChooserResultNipNavision(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
	
	 /**
	  * Has no try block. Exceptions from DCDimensionCode or from the remapping reach the caller,
	  * and size may already hold the new count.
	  */
	 public List<Map<String, String>> getDataChooserResultNipNavision(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
	        DCDimensionCode dcDimensionCode = new DCDimensionCode();
	        List<Map<String, String>> result = dcDimensionCode.getDataChooserResult(nStartItem, nLimit, sOrderProperty,
					sOrder, mCriteria, mCustomKeys, DIMENSION_CODE);
	        size = dcDimensionCode.getDataChooserResultSize();
	        
	        log.debug("result: " + result);
	        
	        result = getRecordsWithXPDLIds(result);
	        
	        log.debug("result: " + result);
	        
	        return result;
	    }
	 
	 /**
	  * Builds new maps holding only the two mpk keys. For example, {code=K100, name=Sprzedaz}
	  * becomes {mpk=K100, mpk_opis=Sprzedaz}.
	  */
	 private List<Map<String, String>> getRecordsWithXPDLIds(List<Map<String, String>> result) {
		 List<Map<String, String>> xpdlResult = new ArrayList<>();
		 
		 for (Map<String, String> record : result) {
			 Map<String, String> xpdlRecord = new HashMap<>();
			 
			 xpdlRecord.put(MPK_DC, record.get(MPK_COLUMN_ID));
			 xpdlRecord.put(MPK_DESC_DC, record.get(MPK_COLUMN_DESC_ID));

			 xpdlResult.add(xpdlRecord);
		 }
		 
		 return xpdlResult;
	 }

}
