/*
 * Data chooser that looks up suppliers in an external database over a JDBC-ODBC connection. The
 * data source name, credentials and query template come from the Shark engine properties. The
 * typed name from criteria nazwa_dostawcy is placed into the template, and each row's IDSUNO and
 * IDSUNM columns become numer_dostawcy and nazwa_dostawcy. Failures are logged rather than thrown,
 * so callers get whatever rows were read before the error, possibly none.
 */
package com.valdador.pwfl.client.util.extension.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.jfree.util.Log;

public class GetProviders implements DataChooser 
{
	
private Logger logger = Logger.getLogger(GetProviders.class);
	
	private int size;
	private static boolean TEST = false;
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) 
	{
		 
		String sProviderName = mCriteria.get("nazwa_dostawcy");
		
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		String sDNSName;
		String sDBUserName;
		String sDBPassword;
		String DATABASE_URL;
		 
		 try {
		 
		// Double quotes are stripped from each value; a missing property makes getProperty return
		// null, and the resulting NullPointerException is caught by the outer handler, leaving the
		// result empty.
		sDNSName = Shark.getInstance().getProperties().getProperty("P0008.DNSName").replaceAll("[\"]", "");
		sDBUserName = Shark.getInstance().getProperties().getProperty("P0008.DBUserName").replaceAll("[\"]", "");
		sDBPassword = Shark.getInstance().getProperties().getProperty("P0008.DBPassword").replaceAll("[\"]", "");
		DATABASE_URL = "jdbc:odbc:"+sDNSName;
		// Every @nazwa_dostawcy@ in this template is later replaced by the typed name with single
		// quotes doubled, so A'B is inserted as A''B; a missing typed name throws there and ends
		// in the outer handler.
		String query = Shark.getInstance().getProperties().getProperty("P0008.GetDostawca");

		// isEmpty covers both a missing and a blank template. This return skips the size update,
		// so getDataChooserResultSize keeps the value from the previous call on this instance, 0
		// for a new one.
		if (StringUtils.isEmpty(query)) {
			logger.error("Problem z pobraniem zapytania (P0008.GetDostawca) z Shark.conf.");
			return result;
		}
		
		// single quotes are doubled so the typed name stays inside the SQL literal
		query = query.replace("@nazwa_dostawcy@",sProviderName.replace("'", "''"));
		logger.info("Query - get dostawcy from Movex: "+query);
		logger.info("DNSName:"+sDNSName);
		 
		
		String DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";

		        Class.forName(DRIVER_NAME);

		        Connection con = null;
		        Statement stmt = null;
		        ResultSet rs = null;
		        try 
		        {
		        	// These two calls go to the static jfree Log, not to the class logger.
		        	Log.debug("DATABASE_URL:"+DATABASE_URL);
		        	Log.debug("sDBUserName:"+sDBUserName);
		            con = DriverManager.getConnection(DATABASE_URL, sDBUserName, sDBPassword);
		            logger.debug("Podłączono do bazy Movex");

		            stmt = con.createStatement();
		            rs = stmt.executeQuery(query);
		            while (rs.next()) 
		            {
		                 Map<String, String> oneResult = new HashMap<String,String>();
		            	
		            	String numerDostawcy = "";
		            	String dostawca = "";
		            	// A failing column read is logged and the row is still added: if IDSUNM
		            	// fails after IDSUNO was read, the record keeps the number and an empty
		            	// name.
		            	try
		            	{
			                numerDostawcy = rs.getString("IDSUNO"); 
			                dostawca = rs.getString("IDSUNM");
		            	}
		            	catch (Exception e) {
		            		logger.error("Nie mozna się pobrac nazwy dostawcy dla numeru:"+numerDostawcy+"Error: "+e.getMessage(),e);
						}
		            	
		                oneResult.put("numer_dostawcy",numerDostawcy);
		                oneResult.put("nazwa_dostawcy",dostawca);

		                result.add(oneResult);
		            }
		        }
		        catch (Exception e) {
		        	// A connection or query failure is logged here; rows already added stay in the
		        	// result.
		        	logger.error("Nie mozna się podłączyć do bazy Movex:"+e.getMessage(),e);
				}
		        finally 
		        {
		            // The statement is closed before the connection; an exception thrown while
		            // closing reaches the outer handler.
		            if (stmt != null) 
		                stmt.close();
		            if (con != null) 
		                con.close();
		              
		        }

		} catch (Exception e) {
			Log.error(e.getMessage(),e);
		}
		 
		 
		// With TEST set, two fixed rows are appended when their names start with the typed text,
		// compared in lower case.
		if (TEST)
		{
			 List<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
			 Map<String, String> oneRow1 = new HashMap<String, String>();
			 Map<String, String> oneRow2 = new HashMap<String, String>();
			 
			 oneRow1.put("nazwa_dostawcy", "DOSTAWCA1");
			 oneRow1.put("numer_dostawcy", "NR_DOST1");
			 tmp.add(oneRow1);
			 oneRow2.put("nazwa_dostawcy", "DOSTAWCA2");
			 oneRow2.put("numer_dostawcy", "NR_DOST2");
			 tmp.add(oneRow2);

			for (Map<String,String>map:tmp)			
			if (map.get("nazwa_dostawcy").toLowerCase().matches("^"+sProviderName.toLowerCase()+".*"))
			{
				result.add(map);
			}
		}

		// Size is recorded before paging; for example 12 rows with start 10 and limit 10 return
		// rows 10 and 11.
		size = result.size();
		return result.subList(nStartItem, 
				nStartItem + nLimit > size ? size 
						: nStartItem + nLimit);	
	}	
}
