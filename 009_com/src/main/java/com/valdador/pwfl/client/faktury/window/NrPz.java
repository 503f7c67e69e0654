/*
 * Builds rows for a PZ selection window. PZ records are loaded through PZInvoiceGetter using the
 * nip and companySymbol parameters set on this finder. Records that share a number are then
 * collapsed into one row per number, whose netto value is the sum over all records with that
 * number. The rows become the data of a CountedResult.
 */
package com.valdador.pwfl.client.faktury.window;

import com.valdador.cuf.math.MathFunctions;
import com.valdador.cuf.search.custom.ParameterizedSimpleDataFinder;
import com.valdador.cuf.search.custom.SimpleDataFinder;
import com.valdador.pwfl.client.pz.PZ;
import com.valdador.pwfl.client.pz.PZInvoiceGetter;
import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SimpleFilter;
import com.valdador.pwfl.search.Sorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * <dl>
 * <dt>Purpose:
 * <dd>This class provides access to data which allows search for NrPzs.
 * 
 */
@Component
public class NrPz extends ParameterizedSimpleDataFinder implements SimpleDataFinder{
	private static Logger log = Logger.getLogger(NrPz.class);

	/**
	 * Method searches for NrPzs and returns them as a collection
	 */
	@Override
	public CountedResult<Map<String, Object>> find( List<SimpleFilter> filters, List<Sorter> sorters, Integer start, Integer limit )
	{
		List<PZ> pzFromDB = getPzFromDB(filters);
		
		// The result carries the data list set below.
		CountedResult<java.util.Map<String, Object>> countedResult = new CountedResult<Map<String,Object>>();
		List<Map<String, Object>> dataInWindowFormat = convertToWindowFormat(pzFromDB);
		countedResult.setData(dataInWindowFormat);
		
		return countedResult;
	}
	
	private List<PZ> getPzFromDB(List<SimpleFilter> filters) {
		
		String companySymbol = (String) this.getParameter( "companySymbol" );
		String nip = (String) this.getParameter( "nip" );
		PZInvoiceGetter pzInvoiceGetter = new PZInvoiceGetter(nip, companySymbol);
		
		return pzInvoiceGetter.getPz();
	}
	
	private List<Map<String, Object>> convertToWindowFormat( List<PZ> pzFromDB) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		for(PZ pz: pzFromDB) {
			// Rows are keyed by PZ number. The first record with a given number supplies id,
			// purchaser, order date and type, and later records with that number only feed the
			// sum. Example: numbers A, A, B with netto 10, 5 and 7 give two rows, A with 15 and B
			// with 7.
			boolean recordIsInList = checkPZIsInList(result, pz);
			if(!recordIsInList) {
				Map<String, Object> record = new HashMap<String, Object>();
				record.put("id", pz.getId());
				String recordNumber = pz.getNumber();
				record.put("number", recordNumber);
				record.put("purchaserFullName", pz.getPurchaserFullName());
				record.put("purchaserUserName", pz.getPurchaserUserName());
				record.put("orderDate", ClientParserTools.convertDateFromDateToString( pz.getOrderDate()));
				record.put("orderType", pz.getOrderType());
				
				// Rescans the full loaded list, not only the records seen so far, so the sum
				// covers every record with this number.
				Double valuePzToAttach = getOrderValueByRecords(pzFromDB, recordNumber);
				
				record.put("orderNettoValue", valuePzToAttach);
				result.add(record);
			}
		}
		return result;
	}
	
	/**
	 * Linear scan over the rows built so far, so the whole conversion grows quadratically with the
	 * record count. The PZ number must be non-null, since equals is called on it.
	 */
	private boolean checkPZIsInList(List<Map<String, Object>> addRecords, PZ pz) {
		boolean result = false;
		
		String no = pz.getNumber();
		for(Map<String, Object> addRecord: addRecords) {
			String addRecordNo = (String) addRecord.get("number");
			if(no.equals(addRecordNo)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Accumulates netto values with MathFunctions.add, starting from zero, for every record whose
	 * number equals the given one. A number taken from the list itself always matches at least its
	 * own record.
	 */
	private double getOrderValueByRecords(List<PZ> pzFromDB, String number) {
		double sum = 0;
		
		for(PZ recordPZ: pzFromDB) {
			String recordNumber = recordPZ.getNumber();
			if(recordNumber.equals(number)) {
				log.debug("recordPZ.getNettoValue(): "+recordPZ.getNettoValue());
				sum = MathFunctions.add(recordPZ.getNettoValue(), sum);
			}
		}
		return sum;
	}

}
