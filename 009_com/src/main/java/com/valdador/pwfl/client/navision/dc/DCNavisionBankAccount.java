/*
 * Builds a list of bank accounts for one vendor for a data chooser. It queries the Navision vendor
 * bank account table, limited by a condition built from nr_dostawcy, and turns each row into a
 * "code | account number" text under konto_bankowe. It then runs a second query through
 * ClientDataChooser, selected by the NameForQuery custom key. If that query reports a positive
 * size, its rows and count replace the Navision ones. The count is stored in the public size field
 * and returned by getDataChooserResultSize.
 */
package com.valdador.pwfl.client.navision.dc;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.client.tools.ClientDataChooser;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCNavisionBankAccount implements DataChooser {

    /**
     * Holds the count from the last getDataChooserResult call. If both queries fail, it stays
     * unchanged.
     */
    public int size = 0;
    private static final String DC_NAME = "konto_bankowe";
    private static final String KODE_NAME = "kod";
    private static final String DESC_NAME = "nr_konta";
    private static final String PATTERN = "%s | %s"; // %s => bank account code | bank account number
    // columns 
    private static final String CODE = "[Code]";
    private static final String NAME = "[Bank Account No_]";
    // id columns for data chooser
    private static final String CODE_DC = "code";
    private static final String NAME_DC = "bank account no_";

    private static final String TABLE_SUFIX = "Vendor_Bank_Account - Valdador";

    private static Logger log = Logger.getLogger(DCNavisionBankAccount.class);

    /**
     * The vendor number is placed inside a quoted SQL literal. For example, V100 gives " [Vendor
     * No_] = 'V100'".
     */
    private static final String TYPE_CONDITION = " [Vendor No_] = '%s'";
    private static final String NAME_FOR_QUERY = "pm_client_konto_bankowe";

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        List<Map<String, String>> result = new ArrayList<>();
        String dckey = ClientTools.getDCKEYFromCodePart(mCriteria);
        // Writes into the caller's mCriteria; the key remains there after the call.
        mCriteria.put("GetDataChooserContentServlet_parameter_query", dckey);

        try {
            String companySymbol = mCriteria.get("spolka_symbol");
            // When nr_dostawcy is absent, the ternary passes null and String.format writes the
            // text null, so the condition becomes " [Vendor No_] = 'null'". A value such as O'Hara
            // becomes 'O''Hara'.
            String vendorID = mCriteria.get("nr_dostawcy");
            // single quotes are doubled so the value stays inside the SQL string literal
            String vendorIdNamePart = String.format(TYPE_CONDITION, vendorID == null ? null : vendorID.replace("'", "''"));

            // customization for query
            List<String> fieldsReturnFromTable = ClientTools.createListAndAddValue(NAME
                    , CODE);

            List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(NAME
                    , CODE);

            ClientMSSQLDataChooser clientMSSQLDataChooser = new ClientMSSQLDataChooser(dckey, TABLE_SUFIX, vendorIdNamePart
                    , fieldsFilterByFieldValue, fieldsReturnFromTable, CODE, nStartItem, nLimit, companySymbol);

            result = clientMSSQLDataChooser.getQueryResult();

            convertFromNavisionToCodeToCodeDescription(result);

            size = clientMSSQLDataChooser.getResultSize();

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        try {
            // Writes into the caller's mCustomKeys before the second query. This happens even when
            // the Navision query failed, and the entry remains after return.
            mCustomKeys.put("NameForQuery", NAME_FOR_QUERY);
            ClientDataChooser cdc = new ClientDataChooser();
            List<Map<String, String>> pwData = new ArrayList<>();
            pwData = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
            int pwSize = cdc.getDataChooserResultSize();
            // The second query's rows replace the Navision rows only when its size is above 0.
            // With 0, the Navision rows and size stay.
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
     * Formats in place from kod and nr_konta. For example, "PKO1" and "123" give "PKO1 | 123"; a
     * missing key gives "null".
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
     * Formats the Navision rows in place from "code" and "bank account no_".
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
