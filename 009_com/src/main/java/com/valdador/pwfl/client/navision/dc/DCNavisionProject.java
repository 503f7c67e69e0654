/*
 * Supplies project choices from two sources: first a query through ClientMSSQLDataChooser against
 * the company's project dimension table, then rows of pm_client_opis through ClientDataChooser.
 * Each row gains an "opis" entry formatted as "code | name". When the second source reports any
 * rows, its list and count replace the first; otherwise the first result stands. Call
 * getDataChooserResult before getDataChooserResultSize, since the count is kept in the instance
 * field size.
 */
package com.valdador.pwfl.client.navision.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.pwe.IdPwe;
import com.valdador.pwfl.client.tools.ClientDataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Data chooser dla projektów z Microsoft Dynamics Nav oraz z tabeli
 * pm_client_opis
 *
 */
public class DCNavisionProject implements DataChooser {

	/**
	 * Count from the last successful lookup; each try block assigns it only after its query
	 * succeeds, so a failed query leaves the earlier value.
	 */
	public int size;

	private static final String DC_NAME = "opis";
	private static final String KODE_NAME = "opis_kod";
	private static final String DESC_NAME = "opis_nazwa";
	private static final String PATTERN = "%s | %s";
	private static final String CODE = "[Project Code]";
	private static final String NAME = "[Project Name]";
	private static final String CODE_DC = "project code";
	private static final String NAME_DC = "project name";
	private static final String TABLE_SUFIX = "Project_Dimension_Value - Valdador";
	private static final String NAME_FOR_QUERY = "pm_client_opis";

	private static Logger log = Logger.getLogger(DCNavisionProject.class);

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> result = new ArrayList<>();
		// The derived key is written back into the caller's criteria map, so the second lookup
		// below receives it too.
		String dckey = ClientTools.getDCKEYFromCodePart(mCriteria);
		mCriteria.put("GetDataChooserContentServlet_parameter_query", dckey);

		try {
			String companySymbol = mCriteria.get(IdPwe.SPOLKA_SYMBOL);
			List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(NAME, CODE);
			List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(NAME, CODE);
			ClientMSSQLDataChooser clientMSSQLDataChooser = new ClientMSSQLDataChooser(dckey, TABLE_SUFIX, "",
					fieldsFilterByFieldValue, fieldsReturnFromTable, CODE, nStartItem, nLimit, companySymbol);
			result = clientMSSQLDataChooser.getQueryResult();
			convertFromNavisionToCodeToCodeDescription(result);
			size = clientMSSQLDataChooser.getResultSize();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		try {
			// Written into the caller's own custom-key map, so the entry remains there after this
			// call returns.
			mCustomKeys.put("NameForQuery", NAME_FOR_QUERY);
			ClientDataChooser cdc = new ClientDataChooser();
			List<Map<String, String>> pwData = new ArrayList<>();
			pwData = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
			int pwSize = cdc.getDataChooserResultSize();
			// Only a positive count swaps sources: with zero rows from pm_client_opis the
			// converted first result is kept, and exceptions in either block are only logged, so a
			// list is always returned.
			if (pwSize > 0) {
				result = pwData;
				convertToCodeToCodeDescription(result);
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

	private void convertToCodeToCodeDescription(List<Map<String, String>> listToConvert) {
		for (Map<String, String> record : listToConvert) {
			log.debug("record: " + record);
			String code = record.get(KODE_NAME);
			String name = record.get(DESC_NAME);
			String newRecordValue = String.format(PATTERN, code, name);
			record.put(DC_NAME, newRecordValue);
		}
	}

	/**
	 * Same formatting as convertToCodeToCodeDescription but reads the "project code" and "project
	 * name" keys; e.g. P01 and Alpha give "P01 | Alpha", and a missing key prints as null.
	 */
	private void convertFromNavisionToCodeToCodeDescription(List<Map<String, String>> listToConvert) {
		for (Map<String, String> record : listToConvert) {
			String code = record.get(CODE_DC);
			String name = record.get(NAME_DC);
			String newRecordValue = String.format(PATTERN, code, name);
			record.put(DC_NAME, newRecordValue);
		}
	}
}
