/*
 * Builds a list of services for a data chooser. It first queries a Navision MSSQL table through
 * ClientMSSQLDataChooser, then runs a second query through ClientDataChooser. When that second
 * query reports a positive size, its rows replace the Navision rows. Both paths add a combined
 * "code | name" text under rodzaj_kosztu_tab. The row count is kept in the public size field, so
 * getDataChooserResultSize returns the count from the last getDataChooserResult call on the same
 * instance.
 */
package com.valdador.pwfl.client.navision.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCNavisionAccount implements DataChooser {

    /**
     * Written only by getDataChooserResult. If the first query throws and the second returns no
     * rows, it keeps the value from an earlier call on this instance.
     */
    public int size = 0;
    private static final String DC_NAME = "rodzaj_kosztu_tab";
    private static final String KODE_NAME = "rodzaj_kosztu_kod";
    private static final String DESC_NAME = "rodzaj_kosztu";
    /**
     * For example, code "S01" and name "Transport" give "S01 | Transport".
     */
    private static final String PATTERN = "%s | %s"; // %s => service code | service name
    // columns 
    private static final String CODE = "[Service No.]";
    private static final String NAME = "[Service Name]";
    // id columns for data chooser
    private static final String CODE_DC = "service no.";
    private static final String NAME_DC = "service name";

    private static final String TABLE_SUFIX = "Service - Valdador";

    private static Logger log = Logger.getLogger(DCNavisionAccount.class);

    public DCNavisionAccount() {
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        List<Map<String, String>> result = new ArrayList<>();
        String dckey = ClientTools.getDCKEYFromCodePart(mCriteria);
        // This writes into the caller's map, so the key stays there after the call and the second
        // query below sees it too.
        mCriteria.put("GetDataChooserContentServlet_parameter_query", dckey);

        try {
            String companySymbol = mCriteria.get("spolka_symbol");
            // customization for query
            List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(NAME
                    , CODE);

            List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(NAME
                    , CODE);

            ClientMSSQLDataChooser clientMSSQLDataChooser = new ClientMSSQLDataChooser(dckey, TABLE_SUFIX, ""
                    , fieldsFilterByFieldValue, fieldsReturnFromTable, CODE, nStartItem, nLimit, companySymbol);

            result = clientMSSQLDataChooser.getQueryResult();

            convertFromNavisionToCodeToCodeDescription(result);

            size = clientMSSQLDataChooser.getResultSize();

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        try {
            ClientDataChooser cdc = new ClientDataChooser();
            List<Map<String, String>> pwData = new ArrayList<>();
            pwData = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
            int pwSize = cdc.getDataChooserResultSize();
            // Example: if the second query reports 4 rows, those 4 rows and size 4 win. With 0
            // rows, the Navision rows and their size stay.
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

    /**
     * Changes the rows in place. A missing rodzaj_kosztu_kod or rodzaj_kosztu is formatted as the
     * text "null", e.g. "null | null".
     */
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
     * Same in-place formatting, but reads the Navision keys "service no." and "service name".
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
