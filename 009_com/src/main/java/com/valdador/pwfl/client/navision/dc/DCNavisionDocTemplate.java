/*
 * Lists purchase document numbering templates for a data chooser. The Rodzaj_dokumentu criterion
 * becomes a numeric document type: 3 for "Dokument korygujący", otherwise 2. That number filters
 * the Navision template table, and each row is rebuilt under kod, opis and typ_dokumentu, with the
 * type shown as "korekta" or "faktura". A second query through ClientDataChooser runs with
 * Rodzaj_dokumentu replaced by the number. Its rows win when its size is positive, and their type
 * values are converted the same way.
 */
package com.valdador.pwfl.client.navision.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCNavisionDocTemplate implements DataChooser {
	
	/**
	 * Holds the count from the last getDataChooserResult call, and is read back by
	 * getDataChooserResultSize.
	 */
	public int size = 0;
	
	// pw fields
	private static final String CODE_NAME = "kod";
    private static final String DESC_NAME = "opis";
    private static final String TYPE_NAME = "typ_dokumentu";
    
    // columns 
    private static final String CODE = "[Code]";
    private static final String DESC = "[Description]";
    private static final String TYPE = "[Document Type]";
    
    // id columns for data chooser
    private static final String CODE_DC = "code";
    private static final String DESC_DC = "description";
    private static final String TYPE_DC = "document type";

    private static final String TABLE_SUFIX = "Purchase Doc_ Nos_ Template - Valdador";

    private static Logger log = Logger.getLogger(DCNavisionDocTemplate.class);

    private static final String TYPE_CONDITION = " [Document Type] = %d";
    private static final String NAME_FOR_QUERY = "pm_client_szablon_numeracji";
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> result = new ArrayList<>();
		
		 String dckey = ClientTools.getDCKEYFromCodePart(mCriteria);
	        mCriteria.put("GetDataChooserContentServlet_parameter_query", dckey);
	        
	        // Read outside both try blocks. getDocTypeID calls equalsIgnoreCase on it, so a
	        // missing value throws inside each try. That failure is logged, both queries are
	        // skipped, and an empty list is returned.
	        String docType = mCriteria.get("Rodzaj_dokumentu");

	        try {
	            String companySymbol = mCriteria.get("spolka_symbol");
	            int docTypeId = getDocTypeID(docType);
	            // Example: "Dokument korygujący" gives " [Document Type] = 3"; any other text
	            // gives " [Document Type] = 2".
	            String docTypeIdNamePart = String.format(TYPE_CONDITION, docTypeId);
	            
	            // customization for query
	            List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(CODE, DESC, TYPE);
	            List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(CODE, DESC);

	            ClientMSSQLDataChooser clientMSSQLDataChooser = new ClientMSSQLDataChooser(dckey, TABLE_SUFIX, docTypeIdNamePart
	                    , fieldsFilterByFieldValue, fieldsReturnFromTable, CODE, nStartItem, nLimit, companySymbol);
	            
	            result = clientMSSQLDataChooser.getQueryResult();
	            
	            // Replaces the list with new maps that contain only the three pw keys. If the
	            // remapping throws, result keeps the raw query rows and size is not updated.
	            result = getRecordsWithXPDLIds(result);
	            
	            size = clientMSSQLDataChooser.getResultSize();
	            
	        } catch (Exception ex) {
	            log.error(ex.getMessage(), ex);
	        }
	        try {
	        	
	            // Writes into the caller's mCustomKeys; the entry remains after return.
	            mCustomKeys.put("NameForQuery", NAME_FOR_QUERY);
	            // Overwrites the caller's criterion with the number as text, "3" or "2", for use
	            // by the second query.
	            mCriteria.put("Rodzaj_dokumentu", String.valueOf(getDocTypeID(docType)));
	            
	            ClientDataChooser cdc = new ClientDataChooser();
	            List<Map<String, String>> pwData = new ArrayList<>();
	            
	            pwData = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
	            int pwSize = cdc.getDataChooserResultSize();
	            
	            if (pwSize > 0) {
	                result = pwData;
	                // Converts the second query's numeric typ_dokumentu values in place, e.g. "3"
	                // becomes "korekta".
	                convertInvoiceTypeIdToName(result);
	                size = pwSize;
	            }
	        } catch (Exception e) {
	            log.error(e.getMessage(), e);
	        }

	        return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
	
	 /**
	  * The match ignores case. Any other non-null text returns 2, and null throws
	  * NullPointerException.
	  */
	 private int getDocTypeID(String docType){
		 if (docType.equalsIgnoreCase("Dokument korygujący")) {
			 return 3;
		 }
		 return 2;
	 }
	 
	 /**
	  * Only 3 maps to "korekta"; every other number maps to "faktura". Null or non-numeric text
	  * throws NumberFormatException, which reaches the surrounding try in getDataChooserResult.
	  */
	 private String getInvoiceNameById(String invTypeId) {
		 int id = Integer.parseInt(invTypeId);
		 
		 if (id == 3) {
			 return "korekta";
		 }
		 
		 return "faktura";
	 }
	 
	 private void convertInvoiceTypeIdToName(List<Map<String, String>> result) {
		   for (Map<String, String> record : result) {
			   
			   String invoiceTypeName = getInvoiceNameById(record.get(TYPE_NAME));
			   
			   record.put(TYPE_NAME, invoiceTypeName);
		   }
	   }
	 
	 /**
	  * Builds new maps, so the Navision keys are dropped. Example: {code=A1, description=Zakup,
	  * document type=2} becomes {kod=A1, opis=Zakup, typ_dokumentu=faktura}.
	  */
	 private List<Map<String, String>> getRecordsWithXPDLIds(List<Map<String, String>> result) {
		 List<Map<String, String>> xpdlResult = new ArrayList<>();
		 
		 for (Map<String, String> record : result) {
			 Map<String, String> xpdlRecord = new HashMap<>();
			 
			 xpdlRecord.put(CODE_NAME, record.get(CODE_DC));
			 xpdlRecord.put(DESC_NAME, record.get(DESC_DC));
			 
			 String invoiceTypeName = getInvoiceNameById(record.get(TYPE_DC)); 
			 xpdlRecord.put(TYPE_NAME, invoiceTypeName);
			 
			 xpdlResult.add(xpdlRecord);
		 }
		 
		 return xpdlResult;
	 }

}
