/*
 * Builds and runs a paged, optionally filtered SELECT against a PostgreSQL table reached through
 * the JNDI data source java:comp/env/graffiti. It returns rows as string maps and, unless counting
 * is disabled, stores the total match count in size. The constructor fixes the table, columns,
 * filter columns, extra condition, sort column and page window; setters adjust the search key,
 * DISTINCT, counting and sort direction before getQueryResult runs. getQueryResult stores the
 * select, where and order parts in fields and wraps them in a ROW_NUMBER page query. It then
 * derives the count query from the same fields and executes both on one connection.
 */
package com.valdador.pwfl.client.graffiti.dc;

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

public class ClientPSQLDataChooser
{
	/**
	 * Case-insensitive substring match for one column: the search key is placed between two
	 * percent literals joined by ||. For example, key ab on column name gives LOWER(name) ilike
	 * '%'||'ab'||'%'.
	 */
	private static final String DCKEY_FROM_FIELD_PATTERN = "LOWER(%s) ilike '%s'||'%s'||'%s'";
	/**
	 * Numbers each row of the filtered inner select with ROW_NUMBER, in the order given by the
	 * ORDER BY part. The select list is repeated on the outer level so RowNum sits beside the
	 * chosen columns.
	 */
	private static final String QUERY_WITHOUT_LIMIT_PATTERN = "%s , ROW_NUMBER() OVER (%s) AS RowNum FROM( %s from %s %s ) as a";
	/**
	 * Cuts one page by RowNum. ROW_NUMBER starts at 1, so start 1 with limit 10 gives RowNum >= 1
	 * AND RowNum < 11, which is rows 1 to 10.
	 */
	private static final String QUERY_PATTERN = "select * from ( %s ) as a WHERE RowNum >= %d AND RowNum < %d";
	/**
	 * Filled with the table name and where part, or with a DISTINCT subquery and an empty second
	 * part.
	 */
	private static final String COUNT_QUERY_PATTERN = "SELECT COUNT(*) FROM %s %s";
	
	private static Logger log = Logger.getLogger(ClientPSQLDataChooser.class);
	
	//zagadnienie z meta danymi
	public int size = 0;
	/**
	 * Search text matched against every filter column; setDCKeyValueFromCriteria can replace it.
	 */
	private String sDCKeyValue;
	private String sTableName;
	/**
	 * Extra raw SQL condition added after the key filter. It must be non-null, with an empty
	 * string meaning none, because isEmpty is called on it.
	 */
	private String sSqlCondition;
	/**
	 * Columns ORed together in the key filter. The list must be non-null; an empty list drops the
	 * key filter entirely.
	 */
	private List<String> fieldsFilterByFieldValue; //moze byc ich wiele
	/**
	 * Columns to select; an empty list selects *.
	 */
	private List<String> fieldsReturnFromTable; //moze byc ich wiele
	private String sSortColumnName;//opcjonalne
	/**
	 * First RowNum of the page; with nLimit it sets the bounds shown in QUERY_PATTERN.
	 */
	private int nStartItem;
	private int nLimit;
	
	
	//zagadnienie z generowaniem
	private String sSelectPart;
	/**
	 * getExternalQuery stores these parts here and the count query builder reads them afterwards,
	 * so the page query must be built first.
	 */
	private String sWherePart;
	private String sOrderByPart;
	private String sSortDirectionPart = "ASC";
	
	private boolean distinct = false;
	
	/**
	 * When false, the count query is skipped and size keeps its previous value, which is zero on a
	 * new instance.
	 */
	private boolean executeCountQuery = true;
	
	
	public ClientPSQLDataChooser(String sDCKeyValue, 
			String sTableName, 
			String sSqlCondition,
			List<String> fieldsFilterByFieldValue,
			List<String> fieldsReturnFromTable, 
			String sSortColumnName,
			int nStartItem,
			int nLimit) {
		
		this.sDCKeyValue = sDCKeyValue;
		this.sTableName = sTableName;
		this.sSqlCondition = sSqlCondition;
		this.fieldsFilterByFieldValue = fieldsFilterByFieldValue;
		this.fieldsReturnFromTable = fieldsReturnFromTable;
		this.sSortColumnName = sSortColumnName;
		this.nStartItem = nStartItem;
		this.nLimit = nLimit;
		
	}
	
	/**
	 * Takes the key from the GetDataChooserContentServlet_parameter_query entry; a missing entry
	 * leaves the key null.
	 */
	public void setDCKeyValueFromCriteria(Map<String, String> mCriteria) {
		this.sDCKeyValue = 
				mCriteria.get("GetDataChooserContentServlet_parameter_query");
	}
	
	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
	
	public void disbleExecuteCountQuery() {
		this.executeCountQuery = false;
	}
	
	public void enableExecuteCountQuery() {
		this.executeCountQuery = true;
	}
	
	/**
	 * Holds a count only after getQueryResult has run with counting enabled; before that it is
	 * zero.
	 */
	public int getResultSize() {
		return size;
	}
	
	public void setASCDirection() {
		sSortDirectionPart = "ASC";
	}
	
	public void setDESCDirection() {
		sSortDirectionPart = "DESC";
	}
	
	/**
	 * The page query is built before the count query because the count query reuses the select and
	 * where parts the first call stores.
	 */
	public List<Map<String,String>> getQueryResult() {
		List<HashMap<String,String>> hmResult = new ArrayList<HashMap<String,String>>();
		String sExternalQuery = getExternalQuery();
		String sExternalCountQuery = getExternalCountQuery();
		hmResult = getReslutAndSizeByQuerys(sExternalQuery, sExternalCountQuery);
		
		return convertToMapResult(hmResult);
	}

	/**
	 * Runs the page query and, if enabled, the count query on one connection. Any exception is
	 * logged and the rows gathered so far are returned: an empty list if the page query failed,
	 * otherwise the page rows, with size left unchanged.
	 */
	private List<HashMap<String,String>> getReslutAndSizeByQuerys(String sExternalQuery, String sExternalCountQuery) {
		Connection connection = null;
		List<HashMap<String,String>> results = new ArrayList<HashMap<String,String>>();

		try {
			log.debug(sExternalQuery);
			log.debug(sExternalCountQuery);
			
			InitialContext initialContext = new InitialContext();
			// The connection is looked up from the container's JNDI entry on each call, and none
			// is kept between calls.
			DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/graffiti");
			connection = dataSource.getConnection();
			
			if (null == connection) {
				throw new Exception("Nie udało się nawiązać połączenia ");

			}
			else
			{
				log.debug("Udało się nawiązać połączenia, wykonuje dalej pobieranie");

				log.debug("Wykonuje zapytanie: "+sExternalQuery);
				results = InternalDataBase.executeQuery(connection, sExternalQuery);
				
				if(executeCountQuery) {
					log.debug("Wykonuje zapytanie: "+sExternalCountQuery);
					List<HashMap<String, String>> resultSize = InternalDataBase.executeQuery(connection, sExternalCountQuery);
					log.debug("count resultSize: "+resultSize);
					// PostgreSQL labels an unaliased COUNT(*) column count, so the total is read
					// from that key of the single returned row.
					String sSize = resultSize.get(0).get("count");
					size = Integer.valueOf(sSize);
					log.debug(resultSize);
				}

			}
		} catch (Exception ex) {
			log.error("Nie powiodło się pobieranie danych z ORACLE " + ex.getMessage(),
					ex);
		} finally {
			try {
				if (null != connection) {
					// Closing in finally releases the connection whether or not a query failed; an
					// error while closing is only logged.
					InternalDataBase.distconnect(connection);
				}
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
	
	/**
	 * With DISTINCT, the distinct select and its where part are wrapped as subquery c and counted,
	 * so duplicate rows are not counted. Example: SELECT COUNT(*) FROM ( SELECT DISTINCT a from t
	 * WHERE ... ) as c.
	 */
	private String getExternalCountQuery() {
		return distinct
				? String.format(COUNT_QUERY_PATTERN, "( " + sSelectPart + " from " + sTableName + " " + sWherePart + " ) as c", "")
				: String.format(COUNT_QUERY_PATTERN, sTableName, sWherePart);
	}
	
	/**
	 * Joins the return columns with commas. For example, [id, name] gives SELECT id,name, or
	 * SELECT DISTINCT id,name when distinct is on.
	 */
	private String getExternalQuerySelectPart() {
		StringBuilder sbResult = new StringBuilder("");
		for(String fieldReturnFromTable : fieldsReturnFromTable) {
			if(sbResult.length() == 0) {
				sbResult.append(fieldReturnFromTable);
			} else {
				sbResult.append(","+fieldReturnFromTable);
			}
		}
		if(sbResult.length() == 0) {
			sbResult.append("*");
		}
		String distinctPart = distinct ? " DISTINCT " : "";
		return "SELECT "+ distinctPart + sbResult.toString();
	}

	/**
	 * Example: filter columns [a, b], key x and condition c=1 give WHERE (LOWER(a) ilike
	 * '%'||'x'||'%' OR LOWER(b) ilike '%'||'x'||'%' ) AND c=1. With no filter columns this becomes
	 * just WHERE c=1, and with neither it is empty.
	 */
	private String getExternalQueryWherePart() {
		StringBuilder sbResult = new StringBuilder("");
		for(String fieldFilterByFieldValue : fieldsFilterByFieldValue) {
			if(sbResult.length() == 0) {
				sbResult.append(" WHERE ("+getConditionFromOneDCKey(fieldFilterByFieldValue));
			} else {
				sbResult.append(" OR "+getConditionFromOneDCKey(fieldFilterByFieldValue));
			}
		}
		
		// Closes the parenthesis opened with the first column, so the OR group is evaluated before
		// the AND condition appended next.
		if(sbResult.length() > 0) {
			sbResult.append(" ) ");
		}
		if(sbResult.length() == 0 && !sSqlCondition.isEmpty()) {
			sbResult.append(" WHERE "+sSqlCondition);
		} else if(!sSqlCondition.isEmpty()){
			sbResult.append(" AND "+sSqlCondition);
		}
			
		return sbResult.toString();
	}
	
	/**
	 * Returns an empty string when no sort column is given, which leaves the ROW_NUMBER window
	 * unordered; the direction defaults to ASC.
	 */
	private String getOrderByPart() {
		String sResult = "";

		if(sSortColumnName != null && !sSortColumnName.isEmpty()) {
			sResult = " ORDER BY " + sSortColumnName+" "+sSortDirectionPart;
		}
		return sResult;
	}
	//"LOWER(%s) ilike '%s'||'%s'||'%s'"
	private String getConditionFromOneDCKey(String sColumnName) {
		// the search value is embedded in a quoted SQL literal, so single quotes are doubled
		String sKeyValue = sDCKeyValue == null ? null : sDCKeyValue.replace("'", "''");
		return String.format(DCKEY_FROM_FIELD_PATTERN, sColumnName, "%",sKeyValue,"%");
	}
	
	/**
	 * The select and where parts appear inside subquery a, and the select list appears again
	 * outside it next to RowNum. The limit step then wraps the whole query as another a.
	 */
	private String concatQueryParts() {
		String sResult = String.format(QUERY_WITHOUT_LIMIT_PATTERN, 
				sSelectPart,
				sOrderByPart,
				sSelectPart,
				sTableName,
				sWherePart

				);
		// The upper bound is start plus limit and is exclusive, so a page holds exactly limit rows
		// when enough rows exist.
		sResult = String.format(QUERY_PATTERN, sResult,nStartItem,(nStartItem + nLimit));
		return sResult;
	}
	
	/**
	 * Copies the rows into a List of Map to match the declared return type, since a List of
	 * HashMap is not assignable to it.
	 */
	private List<Map<String,String>> convertToMapResult(List<HashMap<String, String>> hmResult) {
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		result.addAll(hmResult);
		return result;
	}
	
}
