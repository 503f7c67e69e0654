/*
 * Looks up an accounting date for a Movex number in the M3 database and returns it reformatted.
 * The public entry point runs a query taken from the workflow engine's properties. Only when that
 * query yields a non-empty value does it convert the compact digit form into a dash-separated one;
 * otherwise the empty string is passed through unchanged.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.springframework.util.StringUtils;

public class OFTools
{
	public static Logger log = Logger.getLogger(OFTools.class);
	
	/**
	 * Returns an empty string when no row matched or the query failed, because the lookup logs and
	 * swallows its own database errors; a missing query property is raised as an exception
	 * instead.
	 */
	public static String getAccountingDate(String movexNumber) throws Exception
	{
		log.debug("Rozpoczynam dzia\u0142anie funkcji : getAccountingDate()");
		String accountingDate = getAccountingDateFromMovex(movexNumber);
		if (!StringUtils.isEmpty(accountingDate))
		{
			accountingDate = returnDateInProperFormat(accountingDate);
		}
		
		log.debug("Zako\u0144czy\u0142em dzia\u0142anie funkcji : getAccountingDate(). Zwracam date ksiegowania  : " + accountingDate);		
		return accountingDate;
	}

	private static String getAccountingDateFromMovex(String movexNumber) throws Exception
	{
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		String dateOfAccounting = "";
		// The query text comes from the engine configuration and is expected to contain the
		// @nrmovex@ placeholder filled in below; its result must expose a dataksiegowania column.
		String sQuery = Shark.getInstance().getProperties().getProperty("P0008.AccountingDateQuery");
		
		if(StringUtils.isEmpty(sQuery))
		{
			log.debug("Problem z pobraniem zapytania (P0008.AccountingDateQuery) z Shark.conf.");
			throw new Exception("Error with getting accounting date value");
		}
		
		// apostrofy w numerze sa podwajane, aby nie zmienialy zapytania
		sQuery = sQuery.replace("@nrmovex@", movexNumber.replace("'", "''"));
		
		log.debug("Proba polaczenia do bazy M3");
		try
		{
			con = UniversalTableManager.getMovexConnection();
			log.debug("Nawiazano polaczenie do bazy M3");
			
			if(!con.isClosed())
			{
				st = con.createStatement();
				
				java.util.Date dt = new java.util.Date();
				
				log.debug("Querry: " + sQuery);
				rs = st.executeQuery(sQuery);
				java.util.Date currdt = new java.util.Date();
				log.debug("Querry completed in:" + (currdt.getTime() - dt.getTime()));
				
				// If several rows come back, each overwrites the previous one, so the last row's
				// value is returned.
				while(rs.next())
				{
					dateOfAccounting = rs.getString("dataksiegowania");
				}
			}
		}
		catch(Exception e)
		{
			log.debug(e.getMessage(),e);
			log.error("Exception: " + e.getMessage(), e);
		}
		finally
		{
			try
			{
				if(rs != null)
					rs.close();
			}
			catch(Exception e)
			{
				log.debug(e.getMessage(), e);
			}
			try
			{
				if(st != null)
					st.close();
			}
			catch(Exception e)
			{
				log.debug(e.getMessage(), e);
			}
			if(con != null)
				con.close();
		}
		
		return dateOfAccounting;
	}
	
	/**
	 * Expects at least eight characters laid out as year, month, day, e.g. "12345678" becomes
	 * "1234-56-78"; a shorter value throws StringIndexOutOfBoundsException and anything after the
	 * eighth character is dropped.
	 */
	private static String returnDateInProperFormat(String accountingDate)
	{
		StringBuilder dateInProperFormatBuilder = new StringBuilder();
		
		String year = accountingDate.substring(0, 4);
		String month = accountingDate.substring(4, 6);
		String day = accountingDate.substring(6, 8);
		
		dateInProperFormatBuilder.append(year).append("-").append(month).append("-").append(day);
		return dateInProperFormatBuilder.toString();
	}
}
