/*
 * Looks up vendors for a data chooser. It queries the Navision vendor table, and the returned
 * columns depend on whether ClientTools.companyUseCHG is true for spolka_symbol. Each row is
 * rebuilt under the pw keys nip, dostawca, nr_dostawcy, adres, kod_kraju and kod_kontrahenta_as. A
 * second query through ClientDataChooser then runs under NameForQuery pm_client_nip. Its rows
 * replace the Navision rows, as they are and without remapping, when its size is positive.
 * Result-row keys come from the bracketed column names through getIdFromColumnName.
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

public class DCNavisionNip implements DataChooser {

    // columns names 
    private static final String NAME_ID = "[Name]";
    private static final String VAT_REGISTER_NO = "[VAT Registration No_]";
    private static final String NO = "[No_]"; //nr_dostawcy
    private static final String ADDRES = "[Address]";
    private static final String CITY = "[City]";
    private static final String COUNTRY_CODE = "[Country_Region Code]";
    private static final String AS_CODE = "[AS Contractor No_ (CHG)]";
    // keys for hash map
    private static final String NAME_ID_KEY = getIdFromColumnName(NAME_ID);
    private static final String VAT_REGISTER_NO_KEY = getIdFromColumnName(VAT_REGISTER_NO);
    private static final String NO_KEY = getIdFromColumnName(NO);
    private static final String COUNTRY_CODE_ID_KEY = getIdFromColumnName(COUNTRY_CODE);
    private static final String AS_CODE_ID_KEY = getIdFromColumnName(AS_CODE);
    private static final String ADDRES_KEY = getIdFromColumnName(ADDRES);
    private static final String CITY_KEY = getIdFromColumnName(CITY);
    /**
     * Used for non-CHG rows, so kod_kraju and kod_kontrahenta_as are still present, holding empty
     * text.
     */
    private static final String EMPTY_KEY = "";
    private static final String TABLE_SUFIX = "Vendor - Valdador";
    // keys in pw
    private static final String NIP_DC_ID = "nip";
    private static final String VANTOR_DC_ID = "dostawca";
    private static final String VANTOR_NO_DC_ID = "nr_dostawcy";
    private static final String VANTOR_ADDRES_DC_ID = "adres";
    private static final String VANTOR_AS_CODE_DC_ID = "kod_kontrahenta_as";
    private static final String VANTOR_COUNTRY_CODE_DC_ID = "kod_kraju";

    private static final String NAME_FOR_QUERY = "pm_client_nip";

    private static Logger log = Logger.getLogger(DCNavisionNip.class);

    /**
     * Holds the count from the last call; it is unchanged when both queries fail.
     */
    public int size = 0;

    public DCNavisionNip() {
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return getDataChooserResultNipNavision(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
    }

    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }

    private List<Map<String, String>> getDataChooserResultNipNavision(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        String companySymbol = mCriteria.get("spolka_symbol");
        // Evaluated outside the try blocks, so an exception from companyUseCHG reaches the caller.
        boolean isCHGCompany = ClientTools.companyUseCHG(companySymbol); // is company that use CHG Navision

        List<Map<String, String>> result = new ArrayList<>();
        try {

            List<String> fieldsReturnFromTable = null;
            // CHG companies also get the country and AS contractor columns. The filter list below
            // holds the same five columns in both cases.
            if (isCHGCompany) {
                fieldsReturnFromTable = ClientTools.createListAndAddValue(NAME_ID
                        , VAT_REGISTER_NO
                        , NO
                        , ADDRES, CITY, COUNTRY_CODE, AS_CODE);
            } else {
                fieldsReturnFromTable = ClientTools.createListAndAddValue(NAME_ID
                        , VAT_REGISTER_NO
                        , NO
                        , ADDRES, CITY);
            }

            List<String> fieldsFilterByFieldValue = ClientTools.createListAndAddValue(NAME_ID
                    , VAT_REGISTER_NO
                    , NO
                    , ADDRES
                    , CITY);
            // The dckey argument is empty. The key is instead taken from mCriteria by
            // setDCKeyValueFromCriteria on the next line, before getQueryResult runs. Unlike the
            // other choosers here, nothing is put into the caller's mCriteria.
            ClientMSSQLDataChooser clientMSSQLDataChooser = new ClientMSSQLDataChooser("", TABLE_SUFIX, ""
                    , fieldsFilterByFieldValue, fieldsReturnFromTable, NAME_ID, nStartItem, nLimit, companySymbol);
            clientMSSQLDataChooser.setDCKeyValueFromCriteria(mCriteria);

            result = clientMSSQLDataChooser.getQueryResult();

            result = getRecordsWithXPDLIds(result, isCHGCompany);

            size = clientMSSQLDataChooser.getResultSize();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        try {
            // Writes into the caller's mCustomKeys; the entry remains after return.
            mCustomKeys.put("NameForQuery", NAME_FOR_QUERY);
            ClientDataChooser cdc = new ClientDataChooser();
            List<Map<String, String>> pwDataResult = cdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
            int pwDataSize = cdc.getDataChooserResultSize();

            // The second query's rows are used without getRecordsWithXPDLIds, so their keys are
            // whatever that query returns.
            if (pwDataSize > 0) {
                result = pwDataResult;
                size = pwDataSize;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return result;
    }

    /**
     * Builds new maps, so the Navision keys are dropped. The address joins city and address with a
     * space: "Gdansk" and "Dluga 1" give "Gdansk Dluga 1". A missing part appears as "null", e.g.
     * "null Dluga 1".
     */
    private List<Map<String, String>> getRecordsWithXPDLIds(List<Map<String, String>> result, boolean isCHGCompany) {
        List<Map<String, String>> xpdlResult = new ArrayList<>();

        for (Map<String, String> record : result) {
            Map<String, String> xpdlRecord = new HashMap<>();

            xpdlRecord.put(NIP_DC_ID, record.get(VAT_REGISTER_NO_KEY));
            xpdlRecord.put(VANTOR_DC_ID, record.get(NAME_ID_KEY));
            xpdlRecord.put(VANTOR_NO_DC_ID, record.get(NO_KEY));
            xpdlRecord.put(VANTOR_ADDRES_DC_ID, record.get(CITY_KEY) + " " + record.get(ADDRES_KEY));

            if (isCHGCompany) {
                xpdlRecord.put(VANTOR_COUNTRY_CODE_DC_ID, record.get(COUNTRY_CODE_ID_KEY));
                xpdlRecord.put(VANTOR_AS_CODE_DC_ID, record.get(AS_CODE_ID_KEY));
            } else {
                xpdlRecord.put(VANTOR_COUNTRY_CODE_DC_ID, EMPTY_KEY);
                xpdlRecord.put(VANTOR_AS_CODE_DC_ID, EMPTY_KEY);
            }

            xpdlResult.add(xpdlRecord);
        }
        return xpdlResult;
    }

    /**
     * Removes every bracket and lowercases with the default locale. For example, "[Country_Region
     * Code]" becomes "country_region code".
     */
    private static String getIdFromColumnName(String columnName) {
        columnName = columnName.replace("[", "").replace("]", "");
        columnName = columnName.toLowerCase();
        return columnName;
    }

}
