package com.valdador.pwfl.client.graffiti.dc;

import java.text.DecimalFormat;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <dl>
 * <dt>Purpose:
 * <dd>This class provides generating insert query for
 * Postgres.
 * 
 */
public class ClientPSQLQueryCreator
{
	/**
	 * Logger
	 */
	private static Logger log = Logger.getLogger(ClientPSQLQueryCreator.class);

	/**
	 * table name in query
	 */
	private String sTableName;

	/**
	 * data - all data in process
	 */
	private Map<String, Object> pwData;

	/**
	 * log status of generating query
	 */
	private boolean logQuery = true;

	/**
	 * String builder of column names
	 */
	private StringBuilder sbFieldNamePart = new StringBuilder("");
	
	/**
	 * String builder of column values
	 */
	private StringBuilder sbValuePart = new StringBuilder("");

	/**
	 * 
	 * @param sTableName
	 * @param pwData
	 *            - All process variables
	 */
	public ClientPSQLQueryCreator(String sTableName, Map<String, Object> pwData)
	{
		this.sTableName = sTableName;
		this.pwData = pwData;
	}

	/**
	 * Enable Log the query in log file
	 */
	public void enableLogQuery()
	{
		this.logQuery = true;
	}

	/**
	 * Disable Log the query in log file
	 */
	public void disableLogQuery()
	{
		this.logQuery = false;
	}

	/**
	 * 
	 * @param sFieldName
	 * @param sValue
	 *            - value put into the query as is.
	 * @param sQuotes
	 *            - quotes put around the value
	 */
	public void addValue(String sFieldName, String sValue, String sQuotes)
	{
		add(sFieldName, sValue, sQuotes);
	}

	/**
	 * Method gets value for one pw variable and put into columnName
	 * 
	 * @param sFieldName
	 * @param sId
	 *            - name of pw variable.
	 */
	public void addByIdAsString(String sFieldName, String sId)
	{
		sId = sId.toLowerCase();
		Object oValue = pwData.get(sId);
		
		if(oValue == null) {
			log.debug("Nie istnieje pole i od: " + sId);
		} else {
			String sValue = oValue.toString();
			sValue = sValue.replace("'","''");
			add(sFieldName, sValue, "'");
		}
	}

	/**
	 * 
	 * @param sFieldName
	 * @param sId
	 *            - name of pw variable.
	 */
	public void addByIdAsNo(String sFieldName, String sId)
	{
		sId = sId.toLowerCase();
		Object oValue = pwData.get(sId);
		try {
			if (oValue == null)
			{
				log.debug("Nie istnieje pole i od: " + sId);
			}
			else
			{
				double dValue = 0;
				if(oValue instanceof String) {
					String sValue = (String) oValue;
					dValue = Double.valueOf(sValue); 
				} else {
					dValue = ((Number) oValue).doubleValue();
				}
				String sValue = new DecimalFormat("#.###").format(dValue);
				sValue = sValue.replace(",", ".");
				add(sFieldName, sValue, "");
			}
		} catch(Exception ex) {
			log.debug("Nie definicji dla zmiennej: "+sFieldName+ex.getMessage());
		}
	}
	
	/**
	 * 
	 * @param sFieldName
	 * @param sId
	 *            - name of pw variable.
	 */
	public void addByIdAsDate(String sFieldName, String sId)
	{
		sId = sId.toLowerCase();
		Object oValue = pwData.get(sId);
		
		if(oValue == null) {
			log.debug("Nie istnieje pole i od: " + sId);
		} else {
			String sValue = oValue.toString().replace("'","''");
			sValue = "TO_DATE('"+sValue+"', 'yyyy-mm-dd')";
			add(sFieldName, sValue, "");
		}
	}

	
	private void add(String sFieldName, String sValue, String sQuotes)
	{
		addFieldNamePart(sFieldName);
			addValue(sValue, sQuotes);
	}
	
	private void addFieldNamePart(String sFieldName)
	{
		if (sbFieldNamePart.length() != 0)
		{
			sbFieldNamePart.append(", ");
		}
		
		sbFieldNamePart.append(sFieldName);
	}
	
	private void addValue(String sValue, String sQuotes)
	{
		if (sbValuePart.length() != 0)
		{
			sbValuePart.append(",");
		}

		sbValuePart.append(sQuotes + sValue + sQuotes);
	}
	
	/**
	 * Main query Pattern
	 */
	private final String sQueryPattern = "INSERT INTO %s (%s) VALUES (%s)";

	/**
	 * @return String SQL Query
	 */
	public String getQuery()
	{
		String sResult = String.format(sQueryPattern, sTableName, sbFieldNamePart.toString(),sbValuePart.toString());

		if(logQuery) {
			log.debug("Wygenerowane zapytanie: " + sResult);
		}
		

		return sResult;
	}
}
