/*
 * Serves a data chooser for Navision dimension values of one dimension code. It first queries the
 * company's Dimension_Value table filtered by the search key and the dimension code. It then asks
 * ClientDataChooser with the same criteria, and that result replaces the first when it returns any
 * rows. Finally, each record's code field is rewritten to "code | name".
 */
package com.valdador.pwfl.client.navision.dc;

import com.valdador.pwfl.client.tools.ClientDataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCDimensionCode {

    /**
     * Not reset at the start of a call, so if both sources fail it still holds the previous call's
     * size.
     */
    private int resultSize = 0;
    
    private static final String TABLE_SUFIX = "Dimension_Value - Valdador";
    private static final String CODE = "[Code]";
    private static final String NAME = "[Name]";
    private static final String CODE_DC_ID = "code";
    private static final String NAME_DC_ID = "name";
    
    private static final String PATTERN = "%s | %s";
    
    private static final String TYPE_CONDITION =" [Dimension Code] = '%s'";
    
    private static Logger log = Logger.getLogger(DCDimensionCode.class);

	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys, String sDimensionCodeName) {

		List<Map<String, String>> result = new ArrayList<>();
		// Quotes are doubled before the name is put in a string literal; a null name becomes the
		// text null in the condition.
		String escapedDimensionCodeName = sDimensionCodeName == null ? null : sDimensionCodeName.replace("'", "''");
		String dimensionCodeNamePart = String.format(TYPE_CONDITION, escapedDimensionCodeName);

		String dcKeyValue = ClientTools.getDCKEYFromCodePart(mCriteria);
		try {

			String companySymbol = mCriteria.get("spolka_symbol");
			// Name and Code are both returned and searched, and rows are sorted by Code in
			// ascending order by default.
			List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(NAME, CODE);
			List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(NAME, CODE);

			ClientMSSQLDataChooser clientMSSQLDataChooser = new ClientMSSQLDataChooser(dcKeyValue,
					TABLE_SUFIX, dimensionCodeNamePart,
					fieldsFilterByFieldValue, fieldsReturnFromTable, CODE, nStartItem, nLimit, companySymbol);
			result = clientMSSQLDataChooser.getQueryResult();
			resultSize = clientMSSQLDataChooser.getResultSize();

		} catch (Exception ex) {
			log.error("DcNavDimExepction: " + ex, ex);
		}

		try {
			// Writes into the caller's maps: mCustomKeys gets NameForQuery, and mCriteria's query
			// parameter is overwritten with the extracted key.
			mCustomKeys.put("NameForQuery", sDimensionCodeName);
			mCriteria.put("GetDataChooserContentServlet_parameter_query", dcKeyValue);
			ClientDataChooser cdc = new ClientDataChooser();
			List<Map<String, String>> pwDataResult = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty,
					sOrder, mCriteria, mCustomKeys);
			int pwDataSize = cdc.getDataChooserResultSize();

			// A size of 0 from the second source keeps the first result and size.
			if (pwDataSize > 0) {
				result = pwDataResult;
				resultSize = pwDataSize;
			}
		} catch (Exception ex) {
			log.error("DcPDimExepction: " + ex, ex);

		}

		// Records are changed in place. For example, code A1 and name Sales become "A1 | Sales",
		// and a missing field shows as null.
		convertToCodeToCodeDescription(result);

		return result;
	}

	/**
	 * Returns the size set by the latest call on this instance.
	 */
	public int getDataChooserResultSize() {

		return resultSize;
	}

	/** Zamienia wartosc pola code na "code | name" */
	private void convertToCodeToCodeDescription(List<Map<String, String>> listToConvert) {
		for (Map<String, String> record : listToConvert) {
			String code = record.get(CODE_DC_ID);
			String name = record.get(NAME_DC_ID);
			String newRecordValue = String.format(PATTERN,  code, name);
			record.put(CODE_DC_ID, newRecordValue);
		}
	}
}
