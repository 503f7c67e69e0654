/*
 * Provides static helpers for plain JDBC work and for building search conditions. connectToDB
 * takes connections from the Spring bean routingDataSource and runs setDateFormat on Microsoft SQL
 * Server, and createIndecesTable gives its connection back through closeConnection in a finally
 * block. CreatWhereStatement and CreatWhereStatementOR append AND clauses to a SQL string the
 * caller has already built. They turn the user's '*' and '?' into SQL wildcards and double single
 * quotes. The later helpers turn a map of property values into Hibernate filter objects instead of
 * SQL text.
 */
package com.valdador.pwfl.database;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.hibernate.GroupHibernateFilter;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.BasicType;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class DBUtils {
	// loger obslugujacy modul
	public static Logger log = Logger.getLogger(DBUtils.class);
	
	// flaga czy pominac ustawianie formatu daty w MS SQL
	public static boolean bSetMSSQLDate = false;
	
	// conn - polaczenie do zamknicia
	// zwraca true jesli udalo sie zamknac polaczenie
	public static boolean closeConnection(Connection conn)
	{		
		log.debug("Probuje zamknac polaczenie z baza danych...");
		// Null, an already closed connection and a failing close all give false without throwing,
		// so callers can use this in finally blocks without a try of their own.
		if( conn == null)
		{
			log.warn("Polaczenie, ktore mialo byc zamkniete, jest null'em.");
			return false;
		}
		try
		{
			if(conn.isClosed() == true)
			{
				log.warn("Polaczenie, ktore mialo byc zamkniete, jest juz zamkniete.");
				return false;
			}
			conn.close();
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Gets a connection from the same routingDataSource bean that DataSourceFactory.getDataSource
	 * returns. Any failure is logged and gives null instead of an exception, and the caller must
	 * close the connection it gets.
	 */
	public static Connection connectToDB() {
		log.debug("Pr\u00f3buj\u0119 uzyska\u0107 po\u0142\u0105czenie do bazy danych...");
		Connection con = null;
		DataSource ds = null;
		try
		{ 
			InitialContext ic = new InitialContext();
			ds = SpringContext.getBean("routingDataSource", DataSource.class);
			con =ds.getConnection();			
			// A closed connection is turned into an exception so that the catch block returns null
			// rather than an unusable connection.
			if(con.isClosed() == true)
				throw new Exception("Uzyskane po\u0142\u0105czenie jest zamkni\u0119te.");
			
			// The date format is set only for the three SQL Server vendor values; every other
			// vendor just logs its name.
			switch( HibernateUtil.getDatabaseVendor())
			{
				case MicrosoftSQLServer:
				case MicrosoftSQLServer2005:
				case MicrosoftSQLServer2008:
					if(bSetMSSQLDate == false)
						setDateFormat(con);
					
					log.debug("Pomy\u015blnie po\u0142\u0105czono z baz\u0105: Microsoft SQL Server");
					break;
				default:
					log.debug("Pomy\u015blnie po\u0142\u0105czono z baz\u0105: " + HibernateUtil.getDatabaseVendor());	
					break;				
			}
			
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}			
		return con;
	}
	
	//metoda zmieniajaca format wpisywania daty w MS SQL
    public static boolean setDateFormat(Connection con)
    {
		// The statement affects only the session of this connection, so it has to run on each new
		// connection. A failure gives false, and the statement is closed in finally either way.
		String sQuerry = "set dateformat ymd";		
		Statement st = null;			
		try
		{			
			st = con.createStatement();
			log.debug("Querry: " + sQuerry);
			st.execute(sQuerry);
			bSetMSSQLDate = false;
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}		
		finally
		{
			try
			{
				if (st != null)
					st.close();
			}
			catch (SQLException sqle) 
			{
				log.error(sqle.getMessage(), sqle);
			}						 
		}
		return true;
    }
	
	/* Zalozenia i opis dzialania
	   Do projektu zostala wprowadzona tabela, w ktorej przechowywane sa wszystkie indexy dla atrybutow wszystkich procesow.
	   Zapewnia dzieki temu wygodne i szybkie wyszukiwanie.  
	*/
	
	public static boolean createIndecesTable(org.enhydra.shark.xpdl.elements.Package pack, String processDefId, String sIndecesTable)
	{
		log.trace("********* CreateIndecesTable **********");				
		// Each data field of the process processDefId gives one column: its id is the name and its
		// basic type is the type, at the same index in both arrays. A null field leaves nulls at
		// its index.
		WorkflowProcess workflowProcess = pack.getWorkflowProcess(processDefId);
		DataFields dataFields = workflowProcess.getDataFields();
		String[] columnNames = new String[dataFields.size()];
		BasicType[] columnTypes = new BasicType[dataFields.size()];
		for (int i=0; i<dataFields.size(); i++)
		{   
		    DataField dataField = dataFields.get(i);  
		    if(dataField != null)
		    {
			    columnNames[i] = dataField.getId();
			    columnTypes[i] = dataField.getDataType().getDataTypes().getBasicType();
		    }
		}
				
		Connection conn = null;
		Statement stmt = null;
		
		try
		{
			conn = DBUtils.connectToDB();			
			if (conn == null)
				return false;
			stmt = conn.createStatement();
			
			// The native database implementation turns the names and types into one or more DDL
			// statements for the table sIndecesTable.
			String[] batchQueries = NativeDatabase.getImplementation().getCreateIndicesTableQueries(
					sIndecesTable, columnNames, columnTypes);
			
			String[] indexQueries = NativeDatabase.getImplementation().createIndexes(
					sIndecesTable, NativeDatabase.getImplementation().getColumnsToIndexForCreateIdxTable());

            // With several create statements, they and the index statements run as one batch in
            // this order. With exactly one create statement, only that statement runs, through
            // executeUpdate.
            if (batchQueries.length > 1) {      
                for (String createQuery : batchQueries) {
                    stmt.addBatch( createQuery );
                    log.info("Query: " + createQuery);
                }
                for (String indexQuery : indexQueries) {
                    stmt.addBatch( indexQuery );
                    log.info("IndexQuery " + indexQuery);
                }
                stmt.executeBatch();
            }
            else {
                log.info("Query: " + batchQueries[0]);
                stmt.executeUpdate(batchQueries[0]);
            }
            
		}
		catch (SQLException sqle)
		{
			// Only SQLException becomes false; a runtime exception still propagates after the
			// finally block has closed the statement and the connection.
			log.error(sqle.getMessage(), sqle);
			return false;
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();				
			}
			catch (SQLException sqle)
			{
				log.error(sqle.getMessage(), sqle);
			}			
			// This also runs after the early return for a null connection, where closeConnection
			// only logs a warning.
			DBUtils.closeConnection(conn);
		}		
		return true;
	}

	
	/**
	 * Appends to sQuerry an AND condition matching sFieldName against sValue and returns the
	 * result; a null or empty value returns sQuerry unchanged. Parts separated by ';' become
	 * alternatives joined by OR. Example: field NAME, value "ab*;c", bUpperCase false gives " and
	 * (  ( NAME LIKE 'ab%' )  OR  ( NAME = 'c' )  ) ".
	 */
	public static String  CreatWhereStatement(String sQuerry, String sFieldName, String sValue, boolean bUpperCase)
	{
		if(sValue == null)
			sValue = "";
		// Quotes are doubled before anything else, so O'Brien goes into the literal as O''Brien.
		sValue = escapeQuotes(sValue);
		
		if(sValue.compareToIgnoreCase("") != 0)
		{ 
			if (sValue.contains(";"))
            {            	
                String[] asValues = sValue.split(";");
                StringBuilder sbOrQuery = new StringBuilder();                
                for(int i = 0; i <asValues.length; i++)
                {
                	boolean bLikeQuery = false;
                    // A term containing '*', '%' or '?' becomes a LIKE pattern: '*' turns into
                    // '%', '?' turns into '_', and a '%' the user typed stays a wildcard.
                    if((asValues[i].indexOf("*") != -1) || (asValues[i].indexOf("%") != -1) || (asValues[i].indexOf("?") != -1))
                    {
                    	// Each backslash is doubled before the wildcards are converted: a\b*
                    	// becomes a\\b%.
                    	if (asValues[i].matches(".*\\\\.*"))
      	    	        {
                    		asValues[i] = asValues[i].replaceAll("\\\\", "\\\\\\\\");
      	    	        }
                        bLikeQuery = true;
                        asValues[i] = asValues[i].replace('*', '%');
                        asValues[i] = asValues[i].replace('?', '_');
                    }            
                    if(sbOrQuery.length() > 0)
                    {
                        sbOrQuery.append(" OR ");
                    }
                    // For an empty field name or processdefinitions.processdefinitionid, the
                    // case-insensitive wrapper is never used, whatever bUpperCase says.
                    if(StringUtils.isEmpty(sFieldName) || sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") == 0)
                    {
                    	sbOrQuery.append(" ( ");
                    	sbOrQuery.append(sFieldName);                       	
                        if(bLikeQuery)
                        {
                            sbOrQuery.append(" LIKE ");
                        }
                        else
                        {
                            sbOrQuery.append(" = ");
                        }
                        sbOrQuery.append("'" + asValues[i] + "'");
                        sbOrQuery.append(" ) ");
                    }
                    else
                    {
                        sbOrQuery.append(" ( ");
                        if(bUpperCase)
                        {
                        	// Both the column and the quoted literal go through the same native
                        	// wrapper, so both sides of the comparison get the same case
                        	// treatment.
                        	sbOrQuery.append(NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName));
                        }
                        else
                        {
                        	sbOrQuery.append(sFieldName);
                        }
                        if(bLikeQuery)
                        {
                            sbOrQuery.append(" LIKE ");
                        }
                        else
                        {
                            sbOrQuery.append(" = ");
                        }
                        if(bUpperCase)
                        {
                        	sbOrQuery.append(NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart("'" + asValues[i] + "'"));
                        }
                        else
                        {
                        	sbOrQuery.append("'" + asValues[i] + "'");
                        }                   
                        sbOrQuery.append(" ) ");
                    }
                }
                sQuerry +=" and ( " + sbOrQuery.toString() + " ) ";
            }
			else
			{ 
				// A value without ';' follows the same wildcard and backslash rules as each
				// alternative above.
				if((sValue.indexOf("*") != -1) || (sValue.indexOf("%") != -1) || (sValue.indexOf("?") != -1))
				{	         
					if (sValue.matches(".*\\\\.*"))
	    	        {
						sValue = sValue.replaceAll("\\\\", "\\\\\\\\");
	    	        }
					sValue = sValue.replace('*', '%');
		            sValue = sValue.replace('?', '_');		            		            
		            if(StringUtils.isEmpty(sFieldName) || sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") == 0)
		            {
		                sQuerry += " and " + sFieldName + " LIKE '" + sValue + "'";
		            }
		            else
		            {
		            	if(bUpperCase)
		            	{
		            		sQuerry += " and " + NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName) 
		            			+ " LIKE " + NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart("'" + sValue + "'");
		            	}
		            	else
		            	{
		            		sQuerry += " and " + sFieldName + " LIKE " + "'" + sValue + "'";
		            	}         	
		            }	    		            
				}
				else
				{
					// For these fields, a value without wildcards still uses LIKE, while every
					// other field uses = here.
					if(StringUtils.isEmpty(sFieldName) ||  sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") == 0)
					{
			            sQuerry += " and " + sFieldName + " LIKE '" + sValue + "'";
			        }
					else
					{
						if(bUpperCase)
						{
							sQuerry += " and " + NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName)  
							+ " = " + NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart("'" + sValue + "'");  
						}
					    else	
					    {
					    	sQuerry += " and " + sFieldName + " = " + "'" + sValue + "'";
					    }    
					}
				}
			}
		}
		return sQuerry;		
	}
    
    /**
     * Doubles each single quote, which is how SQL writes one quote inside a quoted literal; both
     * callers replace null with an empty string before calling this.
     */
    private static String escapeQuotes(String sValue)
    {
        return StringUtils.replace(sValue, "'", "''");
    }
    
    /**
     * Appends one condition matching sValue against either of two fields. Unlike
     * CreatWhereStatement, only '*' is a wildcard and ';' does not split the value. With
     * bUpperCase, the value is upper-cased in Java and only the fields go through the native
     * wrapper. Example: fields A and B, value "x*", bUpperCase false gives " and ( A LIKE 'x%' OR
     * B LIKE 'x%' )".
     */
    public static String  CreatWhereStatementOR(String sQuerry, String sFieldName, String sFieldName2, String sValue, boolean bUpperCase)
	{
		if(sValue == null)
			sValue = "";
		sValue = escapeQuotes(sValue);
		
		if(sValue.compareToIgnoreCase("") != 0)
		{
			if(bUpperCase)
			{
				sValue = sValue.toUpperCase();		
			}
			if(sValue.indexOf("*") != -1)
			{
				sValue = sValue.replace('*', '%');
				if(bUpperCase)
				{
					sQuerry += " and ( " + NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName) + " LIKE '" + sValue + "' OR "
					+ NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName2) + " LIKE '" + sValue + "' )";
				}		
				else
				{	
					sQuerry += " and ( " + sFieldName + " LIKE '" + sValue + "' OR " + sFieldName2 + " LIKE '" + sValue + "' )";				
				}								
			}
			else
			{
				if(bUpperCase)
				{
					sQuerry += " and ( " + NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName) + " = '" + sValue + "' OR "
					+ NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName2) + " = '" + sValue + "' )";		
				}
				else
				{	
					sQuerry += " and ( " + sFieldName + " = '" + sValue + "' OR " + sFieldName2 + " = '" + sValue + "' )" ;				
				}		
			}
		}
		return sQuerry;		
	}

	/**
	 * The value as a LIKE pattern: '%' (the user's '*') stays the wildcard, while '_' and the escape
	 * character '\' match themselves; null stays null.
	 */
	public static String valueForLike(String sValue) {
		// Backslashes are doubled first so that the backslashes added before '_' are not doubled
		// again: a_b\c becomes a\_b\\c.
		return sValue == null ? null : sValue.replace("\\", "\\\\").replace("_", "\\_");
	}

	/**
	 * A search value asks for an exact match when it is enclosed in double quotes: "\"adm\"".
	 */
	public static boolean isExactQuery(String value) {
		// At least two characters are required, so a lone '"' is not exact, while two quotes alone
		// are an exact query for the empty string.
		return value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"");
	}

	public static String getExactQueryValue(String value) {
		// Removes exactly one quote from each end, so "adm" in quotes gives adm; any other value
		// is returned unchanged.
		return isExactQuery(value) ? value.substring(1, value.length() - 1) : value;
	}

	/**
	 * A search value of several terms joined by '&amp;' asks for values that hold every term.
	 */
	public static boolean isConjunctionSearch(String value) {
		// At least two non-blank terms are required: "a&" gives one term and is not a conjunction,
		// while "a & b" is one.
		return value != null && value.contains("&") && conjunctionValuesForLike(value).size() > 1;
	}

	public static List<String> conjunctionValuesForLike(String value) {
		// Splits on every '&', trims each piece and drops empty ones: " a && b " gives [a, b].
		return Arrays.stream(value.split("&")).map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
	}

	public static List<String> searchCriteriaForConjunctionLike(List<String> values) {
		return values.stream().map(DBUtils::searchCriteriaForLike).collect(Collectors.toList());
	}

	/**
	 * A search value as a LIKE pattern: the user's wildcards '*' and '?' become '%' and '_'; a value
	 * without wildcards is found anywhere.
	 */
	public static String searchCriteriaForLike(String value) {
		// Any '%' or '_' present after the conversion counts as a wildcard, including ones the
		// user typed. Examples: "adm" gives "%adm%", "ad*" gives "ad%", and "a_b" stays "a_b".
		String pattern = value.replace('*', '%').replace('?', '_');
		return pattern.contains("%") || pattern.contains("_") ? pattern : "%" + pattern + "%";
	}

	/**
	 * The filters of a search by properties: for each property with a value, an exact match, a
	 * match of every term of a conjunction, or a case-insensitive LIKE.
	 */
	public static List<HibernateFilter> filtersFrom(Map<String, String> values) {
		// Filters follow the iteration order of the map, and blank values add nothing, so a map of
		// only blank values gives an empty list. The exact test comes first, so "a&b" in quotes
		// becomes one EQ filter for a&b rather than a conjunction.
		List<HibernateFilter> filters = new ArrayList<>();
		values.forEach((property, value) -> {
			if (StringUtils.isBlank(value)) {
				return;
			}
			if (isExactQuery(value)) {
				filters.add(new SimpleHibernateFilter(property, getExactQueryValue(value), FilterOperator.EQ));
			} else if (isConjunctionSearch(value)) {
				GroupHibernateFilter conjunction = new GroupHibernateFilter(LogicOperator.AND);
				// Each term goes through searchCriteriaForLike, so "a & b" gives ILIKE %a% AND
				// ILIKE %b% on the same property.
				conjunction.setFilters(searchCriteriaForConjunctionLike(conjunctionValuesForLike(value)).stream()
						.map(term -> (HibernateFilter) new SimpleHibernateFilter(property, term, FilterOperator.ILIKE))
						.collect(Collectors.toList()));
				filters.add(conjunction);
			} else {
				filters.add(new SimpleHibernateFilter(property, searchCriteriaForLike(value), FilterOperator.ILIKE));
			}
		});
		return filters;
	}
}
