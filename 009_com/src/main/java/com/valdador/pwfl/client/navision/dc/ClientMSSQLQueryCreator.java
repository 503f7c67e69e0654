package com.valdador.pwfl.client.navision.dc;

import java.text.DecimalFormat;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Klasa do generowania zapytan wstawiajacych dane do bazy na podstawie mapy danych
 * 
 */
public class ClientMSSQLQueryCreator {

    private static Logger log = Logger.getLogger(ClientMSSQLQueryCreator.class);
    /** Nazwa tabeli do ktorej musza zostac wstawione dane */
    private String sTableName;
    private Map<String, Object> pwData;

    /** Flaga do wylaczenia informacji o logowaniu zapytania, Domyslnie wlaczone */
    private boolean logQuery = true;
    /**
     * Names and values grow in step through add(), so the nth name matches the nth value.
     */
    private StringBuilder sbFieldNamePart = new StringBuilder("");
    private StringBuilder sbValuePart = new StringBuilder("");

    /**
     * Konstruktor klasy
     * 
     * @param sTableName
     *            -
     *            nazwa tabeli do ktorej zostana wstawione dane
     */
    public ClientMSSQLQueryCreator(String sTableName, Map<String, Object> pwData) {

        this.sTableName = sTableName;
        this.pwData = pwData;
    }

    /**
     * Wlacza loowanie zapytania
     */
    public void enableLogQuery() {

        logQuery = true;
    }

    /**
     * Wylacza logowanie zapytania
     */
    public void disableLogQuery() {

        logQuery = false;
    }

    /**
     * Do wstawnia prostych wartosci
     */
    public void addValue(String sFieldName, String sValue, String sQuotes) {

        add(sFieldName, sValue, sQuotes);
    }

    public void addByIdAsString(String sFieldName, String sId) {

        // Keys are lowercased before lookup, so pwData must hold lowercase keys.
        sId = sId.toLowerCase();
        Object oValue = pwData.get(sId);
        if (oValue == null) {
            log.debug("Nie istnieje pole i od: " + sId);
        } else {
            String sValue = oValue.toString();
            // Doubling single quotes keeps the value inside its quoted literal.
            sValue = sValue.replace("'", "''");
            add(sFieldName, sValue, "'");
        }
    }

    public void addByIdAsNo(String sFieldName, String sId) {

        sId = sId.toLowerCase();
        Object oValue = pwData.get(sId);
        try {
            if (oValue == null) {
                log.debug("Nie istnieje pole i od: " + sId);
            } else {
                // Only String and Number values are accepted. Any other type, or text that does
                // not parse, throws and is logged. The field is then skipped on both lists, so
                // they stay aligned.
                double dValue = 0;
                if (oValue instanceof String) {
                    String sValue = (String) oValue;
                    dValue = Double.valueOf(sValue);
                } else {
                    dValue = ((Number) oValue).doubleValue();
                }
                // Rounds to at most three decimals, with no grouping. The comma replacement covers
                // locales that use a comma as the decimal separator. Example: 1234.56789 becomes
                // 1234.568.
                String sValue = new DecimalFormat("#.###").format(dValue);
                sValue = sValue.replace(",", ".");
                add(sFieldName, sValue, "");
            }
        } catch (Exception ex) {
            log.debug("Nie definicji dla zmiennej: " + sFieldName + ex.getMessage());
        }
    }

    public void addByIdAsDate(String sFieldName, String sId) {

        sId = sId.toLowerCase();
        Object oValue = pwData.get(sId);
        if (oValue == null) {
            log.debug("Nie istnieje pole i od: " + sId);
        } else {
            String sValue = oValue.toString().replace("'", "''");
            // Passed with no quotes because the TO_DATE call already wraps the literal. The value
            // must be yyyy-mm-dd text.
            sValue = "TO_DATE('" + sValue + "', 'yyyy-mm-dd')";
            add(sFieldName, sValue, "");
        }
    }

    private void add(String sFieldName, String sValue, String sQuotes) {

        addFieldNamePart(sFieldName);
        addValue(sValue, sQuotes);
    }

    private void addFieldNamePart(String sFieldName) {

        if (sbFieldNamePart.length() != 0) {
            sbFieldNamePart.append(", ");
        }
        sbFieldNamePart.append(sFieldName);
    }

    private void addValue(String sValue, String sQuotes) {

        if (sbValuePart.length() != 0) {
            sbValuePart.append(",");
        }
        sbValuePart.append(sQuotes + sValue + sQuotes);
    }

    /**
     * With nothing added, this yields INSERT INTO t () VALUES ().
     */
    private final String sQueryPattern = "INSERT INTO %s (%s) VALUES (%s)";

    public String getQuery() {

        String sResult = String.format(sQueryPattern, sTableName, sbFieldNamePart.toString(), sbValuePart.toString());
        if (logQuery) {
            log.debug("Wygenerowane zapytanie: " + sResult);
        }
        return sResult;
    }
}
