/*
 * Asks an external database over a JDBC-ODBC connection whether the invoice with the given journal
 * number has been booked, and writes "TAK" or "NIE" to the output parameter. The data source name,
 * user, password and SQL text all come from Shark properties, and every "<numerDziennika>"
 * placeholder in the SQL becomes a bound parameter. Any failure sets the output to "NIE", is
 * logged and is rethrown to the caller.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class OFCheckBooking {
	
    private static Logger log = Logger.getLogger(OFCheckBooking.class);

    
    public static void execute(AppParameter i_nr_dziennika, AppParameter o_zaksiegowanaFaktura) throws Exception {
    	
    	log.info("OFCheckBooking ivnoked");
    	
    	String query, sDNSName, sDBUserName, sDBPassword;
    	Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
    	
    	try {
        
    		String numerDziennika = (String)i_nr_dziennika.the_value;
			
			// Double quotes are stripped from the configured values, so a value written in quotes
			// in the configuration still works.
			sDNSName = Shark.getInstance().getProperties().getProperty("P0008.DNSName").replaceAll("[\"]", "");
			sDBUserName = Shark.getInstance().getProperties().getProperty("P0008.DBUserName").replaceAll("[\"]", "");
			sDBPassword = Shark.getInstance().getProperties().getProperty("P0008.DBPassword").replaceAll("[\"]","");
			
			final String DATABASE_URL = "jdbc:odbc:" + sDNSName;
			
			query = Shark.getInstance().getProperties().getProperty("P0008.Zaksiegowanie");
			// Every U+0081 character is removed from the journal number before it is bound.
			String sNumerDziennikaParam = numerDziennika.replaceAll("\u0081", "");
			// Placeholders are counted before replacement so that each resulting "?" gets a value.
			int iParamCount = StringUtils.countMatches(query, "<numerDziennika>");
			// The quoted form is replaced first so its quotes do not stay around the "?". For
			// example, "A='<numerDziennika>' OR B=<numerDziennika>" gives a count of 2 and "A=? OR
			// B=?".
			query = query.replace("'<numerDziennika>'", "?").replace("<numerDziennika>", "?");
			
			log.info("Query - check zaksiegowanie: " + query);
			log.info("DNSName:" + sDNSName);
			
			try {
				con = DriverManager.getConnection(DATABASE_URL, sDBUserName, sDBPassword);
				log.info("Connected to Movex database");
		             
		        st = con.prepareStatement(query);
		        for (int i = 1; i <= iParamCount; i++) {
		        	st.setString(i, sNumerDziennikaParam);
		        }
		        rs = st.executeQuery();
		        
		        // Only the first row is read, and the invoice counts as booked when its EPAPRV
		        // column equals "1", ignoring case. With no row at all the result is "NIE".
		        if (rs.next() && rs.getString("EPAPRV").equalsIgnoreCase("1")) {
	        		o_zaksiegowanaFaktura.the_value = "TAK";
	        		log.info("Invoice with Nr dziennika: " + numerDziennika + " has been booked");
	        	} else {
	        		o_zaksiegowanaFaktura.the_value = "NIE";
	        		log.info("Invoice with Nr dziennika: " + numerDziennika + " has not been booked yet");
	        	}
	        } catch(Exception e) {
	        	throw e;
	        } finally {
	        	if (st != null) {
	        		st.close();
	        	}    		
	    		if (con != null) {
	    			UniversalTableManager.disconnect(con);
	    		}
	        }
    	} catch(Exception e) {
    		// The output is set to "NIE" before rethrowing, so it never keeps an earlier value
    		// after a failure.
    		o_zaksiegowanaFaktura.the_value = "NIE";
    		log.error(e.getLocalizedMessage(), e);
    		throw e;
    	}
        
    	log.info("OFCheckBooking finished successful");
    }   
}
