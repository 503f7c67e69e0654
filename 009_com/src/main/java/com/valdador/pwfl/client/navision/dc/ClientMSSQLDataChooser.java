/*
 * Builds and runs a paged, text-filtered SELECT against the JNDI data source
 * java:comp/env/navision, and resolves the table name for the company when the object is
 * constructed. A caller configures the instance with the setters and then calls getQueryResult.
 * That call builds the select, where and order-by parts into fields, builds the row query and then
 * the count query from those same fields, and runs both on one connection. The row total is kept
 * in the public size field and read back through getResultSize. Errors while querying are logged,
 * not thrown, so a failure shows up as an empty or partial list.
 */
package com.valdador.pwfl.client.navision.dc;

import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Pobiera stronicowane dane navision dla DataChoosera ze zrodla danych java:comp/env/navision
 * 
 */
public class ClientMSSQLDataChooser {

    /**
     * Case-insensitive contains match: the key is wrapped in % on both sides by string
     * concatenation inside T-SQL.
     */
    private static final String DCKEY_FROM_FIELD_PATTERN = "LOWER(%s) like '%s'+LOWER('%s')+'%s'";
    /**
     * ROW_NUMBER numbers the filtered rows in the order-by order. The select list is repeated
     * outside, so the outer query exposes the same columns plus RowNum.
     */
    private static final String QUERY_WITHOUT_LIMIT_PATTERN = "%s , ROW_NUMBER() OVER (%s) AS RowNum FROM( %s from %s %s ) as a";
    /**
     * Lower bound is inclusive and upper is exclusive: with start 11 and limit 10, the rows with
     * RowNum 11 to 20 are returned.
     */
    private static final String QUERY_PATTERN = "select * from ( %s ) as a WHERE RowNum >= %d AND RowNum < %d";
    private static final String COUNT_QUERY_PATTERN = "SELECT COUNT(*) FROM %s %s";

    private static Logger log = Logger.getLogger(ClientMSSQLDataChooser.class);
    /**
     * Total matching rows from the last count query. It keeps its previous value, 0 at first, when
     * counting is off or fails.
     */
    public int size = 0;

    /** Wartosc wyszukiwana w polach filtrujacych */
    private String sDCKeyValue;
    /**
     * Holds the bracketed company-specific name, or the bare name when the company has no
     * configuration.
     */
    private String sTableName;
    /**
     * Extra SQL predicate added to the where part. It must not be null, because isEmpty is called
     * on it.
     */
    private String sSqlCondition;
    /** Pola na ktorych wykonywany jest filtr */
    private List<String> fieldsFilterByFieldValue;
    /** pola zwracane z bazy danych */
    private List<String> fieldsReturnFromTable;
    /** pole do sortowania */
    private String sSortColumnName;
    private int nStartItem;
    private int nLimit;
    private String sSelectPart;
    private String sWherePart;
    private String sOrderByPart;
    private String sSortDirectionPart = "ASC";
    /** Parametr okreslajacy czy zapytanie ma sie wykonywac z parametrem distinct */
    private boolean distinct = false;
    /**
     * Parametr okeślajcy czy ma byc wykonywane zapytanie zwracajace ilosc
     */
    private boolean executeCountQuery = true;

    /**
     * Resolving the table name looks up the company configuration through Hibernate, so
     * constructing this object already touches the database.
     */
    public ClientMSSQLDataChooser(String sDCKeyValue, String sTableName, String sSqlCondition, List<String> fieldsFilterByFieldValue, List<String> fieldsReturnFromTable,
            String sSortColumnName, int nStartItem, int nLimit, String companySymbol) {

        this.sDCKeyValue = sDCKeyValue;
        this.sTableName = getTableName(companySymbol, sTableName);
        this.sSqlCondition = sSqlCondition;
        this.fieldsFilterByFieldValue = fieldsFilterByFieldValue;
        this.fieldsReturnFromTable = fieldsReturnFromTable;
        this.sSortColumnName = sSortColumnName;
        this.nStartItem = nStartItem;
        this.nLimit = nLimit;
    }

    private String getTableName(String companySymbol, String sTableName) {
        CompanySymbolNavisionNameService companySymbolTableNameService = new CompanySymbolNavisionNameService(companySymbol);
        return companySymbolTableNameService.getTableName(sTableName);
    }

    public void setDCKeyValueFromCriteria(Map<String, String> mCriteria) {

        // Replaces the key passed to the constructor; if the parameter is missing, the key becomes
        // null.
        sDCKeyValue = mCriteria.get("GetDataChooserContentServlet_parameter_query");
    }

    public void setDistinct(boolean distinct) {

        this.distinct = distinct;
    }

    /**
     * Wylacza wykonywanie zapytania zwracajacego ilosc
     */
    public void disbleExecuteCountQuery() {

        executeCountQuery = false;
    }

    public void enableExecuteCountQuery() {

        executeCountQuery = true;
    }

    public int getResultSize() {

        return size;
    }

    public void setASCDirection() {

        sSortDirectionPart = "ASC";
    }

    public void setDESCDirection() {

        sSortDirectionPart = "DESC";
    }

    public List<Map<String, String>> getQueryResult() {

        List<HashMap<String, String>> hmResult = new ArrayList<>();
        String sExternalQuery = "";
        String sExternalCountQuery = "";
        // Must run before the count query is built, because that query reads the parts this call
        // stores.
        sExternalQuery = getExternalQuery();
        sExternalCountQuery = getExternalCountQuery();
        hmResult = getReslutAndSizeByQuerys(sExternalQuery, sExternalCountQuery);

        return convertToMapResult(hmResult);
    }

    private List<HashMap<String, String>> getReslutAndSizeByQuerys(String sExternalQuery, String sExternalCountQuery) {

        Connection connection = null;
        List<HashMap<String, String>> results = new ArrayList<>();
        try {
            log.debug(sExternalQuery);
            log.debug(sExternalCountQuery);
            InitialContext initialContext = new InitialContext();
            DataSource dataSource = (javax.sql.DataSource) initialContext.lookup("java:comp/env/navision");
            connection = dataSource.getConnection();
            if (connection == null) {
                throw new Exception("Nie udało się nawiązać połączenia ");
            }
            log.debug("Udało się nawiązać połączenia, wykonuje dalej pobieranie");
            log.debug("Wykonuje zapytanie: " + sExternalQuery);
            // The row query runs first. If the count query then fails, the rows already fetched
            // are still returned and size keeps its old value.
            results = InternalDataBase.executeQuery(connection, sExternalQuery);
            if (executeCountQuery) {
                log.debug("Wykonuje zapytanie: " + sExternalCountQuery);
                List<HashMap<String, String>> resultSize = InternalDataBase.executeQuery(connection, sExternalCountQuery);
                log.debug("count resultSize: " + resultSize);
                // COUNT(*) has no alias, so its value is read from the first row under the empty
                // key and then parsed to int.
                String sSize = resultSize.get(0).get("");
                size = Integer.valueOf(sSize);
                log.debug(resultSize);
            }
        } catch (Exception ex) {
            log.error("Nie powiodło się pobieranie danych z ORACLE " + ex.getMessage(), ex);
        } finally {
            try {
                // Runs on success and on failure, so a connection that was obtained is always
                // released.
                if (connection != null)
                    InternalDataBase.distconnect(connection);
            } catch (SQLException e) {
                log.error(e.getMessage(), e);
            }
        }
        return results;
    }

    private String getExternalQuery() {

        sSelectPart = getExternalQuerySelectPart();
        sWherePart = getExternalQueryWherePart();
        sOrderByPart = getOrderByPart();
        return concatQueryParts();
    }

    private String getExternalCountQuery() {

        // Under DISTINCT, counting table rows would include duplicates, so the distinct select is
        // wrapped in derived table c and its rows are counted instead.
        if (distinct) {
            return String.format(COUNT_QUERY_PATTERN, "( " + sSelectPart + " from " + sTableName + " " + sWherePart + " ) as c", "");
        }
        return String.format(COUNT_QUERY_PATTERN, sTableName, sWherePart);
    }

    private String getExternalQuerySelectPart() {

        StringBuilder sbResult = new StringBuilder("");
        // Joins the return columns with commas; an empty list selects *.
        for (String fieldReturnFromTable : fieldsReturnFromTable) {
            if (sbResult.length() == 0) {
                sbResult.append(fieldReturnFromTable);
                continue;
            }
            sbResult.append("," + fieldReturnFromTable);
        }
        if (sbResult.length() == 0) {
            sbResult.append("*");
        }
        String distinctPart = distinct ? " DISTINCT " : "";
        return "SELECT " + distinctPart + sbResult.toString();
    }

    private String getExternalQueryWherePart() {

        StringBuilder sbResult = new StringBuilder("");
        // Example: key ab, fields [Name] and [Code], and condition " [Dimension Code] = 'X'" give
        // " WHERE (LOWER([Name]) like '%'+LOWER('ab')+'%' OR LOWER([Code]) like
        // '%'+LOWER('ab')+'%' ) AND  [Dimension Code] = 'X'". With no filter fields the condition
        // follows WHERE alone, and with both empty the part is empty.
        for (String fieldFilterByFieldValue : fieldsFilterByFieldValue) {
            if (sbResult.length() == 0) {
                sbResult.append(" WHERE (" + getConditionFromOneDCKey(fieldFilterByFieldValue));
                continue;
            }
            sbResult.append(" OR " + getConditionFromOneDCKey(fieldFilterByFieldValue));
        }
        if (sbResult.length() > 0)
            sbResult.append(" ) ");
        if (sbResult.length() == 0 && !sSqlCondition.isEmpty()) {
            sbResult.append(" WHERE " + sSqlCondition);
        } else if (!sSqlCondition.isEmpty()) {
            sbResult.append(" AND " + sSqlCondition);
        }
        return sbResult.toString();
    }

    private String getOrderByPart() {

        // With no sort column, the row order is left to the database.
        String sResult = " ORDER BY (SELECT NULL)";
        // ROW_NUMBER() OVER requires an ORDER BY in SQL Server, so a constant subquery fills it.
        // The direction is applied only together with a column.
        if (sSortColumnName != null && !sSortColumnName.isEmpty()) {
            sResult = " ORDER BY " + sSortColumnName + " " + sSortDirectionPart;
        }
        return sResult;
    }

    /** Tworzy fragment zapytania filtrujacy jedna kolumne po wartosci klucza */
    private String getConditionFromOneDCKey(String sColumnName) {

        // Single quotes are doubled so the key stays inside its SQL string literal. A null key is
        // formatted as the text null and matched literally.
        String sEscapedKeyValue = sDCKeyValue == null ? null : sDCKeyValue.replace("'", "''");
        return String.format(DCKEY_FROM_FIELD_PATTERN, sColumnName, "%", sEscapedKeyValue, "%");
    }

    private String concatQueryParts() {

        String sResult = String.format(QUERY_WITHOUT_LIMIT_PATTERN, sSelectPart, sOrderByPart, sSelectPart, sTableName, sWherePart);
        // The paging wrapper is applied last, around the fully formatted unlimited query.
        sResult = String.format(QUERY_PATTERN, sResult, nStartItem, nStartItem + nLimit);
        return sResult;
    }

    private List<Map<String, String>> convertToMapResult(List<HashMap<String, String>> hmResult) {

        List<Map<String, String>> result = new ArrayList<>();
        // Copies the references into a list typed with the Map interface; the row maps themselves
        // are shared, not copied.
        result.addAll(hmResult);
        return result;
    }

}// koniec klasy ClientMSSQLDataChooser
