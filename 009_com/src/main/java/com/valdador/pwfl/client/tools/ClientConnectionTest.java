/*
 * Checks the database connection by looking up the JNDI data source "java:comp/env/navision" and
 * running a query that lists the base tables. The rows are logged at debug level. Any failure,
 * including a null connection, is caught and logged, so doTest never throws and ignores the
 * result. The connection is released in a finally block whenever one was obtained.
 */
package com.valdador.pwfl.client.tools;

import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ClientConnectionTest {
	private static Logger log = Logger.getLogger(ClientConnectionTest.class);
	private static String TEST_QUERY = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE'";
	
	public static void doTest()
    {
		getReslutAndSizeByQuerys(TEST_QUERY);
    }
	private static List<HashMap<String, String>> getReslutAndSizeByQuerys(String sExternalQuery) 
    {
		Connection connection = null;
		List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		try
		{
			InitialContext ctx = new InitialContext();
		    DataSource  ds = (DataSource)ctx.lookup("java:comp/env/navision");
		    connection = ds.getConnection();
		    
			// Throwing here sends the null case into the catch block, where it is logged like any
			// other failure.
			if(connection == null)
			{
				throw new Exception("Nie udało się nawiązać połączenia ");
			}
			
			log.debug("Udało się nawiązać połączenia, wykonuje dalej pobieranie");
			log.debug("Wykonuje zapytanie: "+sExternalQuery);
			
			results = InternalDataBase.executeQuery(connection,sExternalQuery);
			
			log.debug("results: "+results);
		}
		catch(Exception ex) 
		{
			log.error("Nie powiodło się pobieranie danych z ORACLE "+ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				// Runs even after a failure; an SQLException while disconnecting is logged and not
				// passed on.
				if(connection!=null) InternalDataBase.distconnect(connection);
			}
			catch(SQLException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		// Holds an empty list if the lookup or the query failed.
		return results;
	}
}
