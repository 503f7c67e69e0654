/*
 * Copies invoice rows from the Movex database into local storage as a scheduled task, and tracks
 * how far it got with a stored timestamp watermark. UpdateTemporaryM3Table reads a query text from
 * the Shark properties and fills its FULLTIME placeholder with the last saved timestamp. It runs
 * the query over a Movex connection, turns each row into a MovexDataTable and hands it to
 * MovexDataMethods.addMovexData. The watermark advances row by row until a row cannot be stored,
 * and is then saved back through DBManagement for the next run's query. The loop writes the
 * progress field, and getProgress reads it.
 */
package com.valdador.pwfl.client.util.extension.plannedtasks;

import com.talrarex.database.DBManagement;
import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.valdador.pwfl.client.util.extension.mvxintegration.MovexDataMethods;
import com.valdador.pwfl.client.util.extension.mvxintegration.MovexDataTable;
import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class ClientPlannedTasks extends AbstractAdvancedTask{

    public static Logger log = Logger.getLogger(ClientPlannedTasks.class);
    
	 /**
	  * Marked volatile so that getProgress callers on other threads see the value the loop last
	  * wrote.
	  */
	 private volatile double progress = 0;
	    
		@AdvancedTask(name = "Pobiera danych z Movex'a i zapisanie id do tymczasowej tabeli PW", 
	            description = "Pobiera danych z Movex'a i zapisanie id do tymczasowej tabeli PW", 
	            cancelable = false, translator = AdvancedTask.Translator.I18N)
	    public void UpdateTemporaryM3Table() {
	        log.info("UpdateTemporaryM3Table invoked.");
	        try {
		
			  log.debug("Read query:");  
			  String sQuery=Shark.getInstance().getProperties().getProperty("P0008.ZapytaniePobDanych");
			  log.debug("query:"+sQuery);
		
			  // Strips every double quote from the configured query text before the query is used.
			  sQuery = sQuery.replaceAll("[\"]", "");
			log.debug("query2:"+sQuery);	         
			  DBManagement dbManagement = new DBManagement();
			  String sFullTime = dbManagement.GetProcessData("obieg_faktur", "pobDanychZMovex", "lastFullTime");
			  // When no watermark has been saved (null or empty), a fixed default timestamp string
			  // is used, so the first run's query still gets a value.
			  if(StringUtils.isEmpty(sFullTime)){
				  sFullTime = "20151001010000";
			  }
			  log.debug("Odczytano z bazy datę ostatniego dokumentu:"+sFullTime);
			  String sNewFullTime=sFullTime;
			  // Fills each literal $(FULLTIME) in the query with the watermark; sNewFullTime
			  // starts equal to it, so an empty result set saves the same value back.
			  sQuery = sQuery.replaceAll("(\\$\\(FULLTIME\\))", sFullTime);

			  log.debug("sQuery:"+sQuery);	      
		      
	            Connection con = null;
	            try {
	                log.debug("Proba polaczenia do bazy danych");
	                con = UniversalTableManager.getMovexConnection();
	                // A null connection is turned into an SQLException, so the inner catch logs it
	                // and the watermark is not saved.
	                if (con == null) {
	                    throw new SQLException("Nie uzyskano polaczenia z baza Movex.");
	                }
	                log.debug("Nawiazano polaczenie do bazy danych");
	           
	            if (!con.isClosed()) {
	                Statement st = null;
	                st = con.createStatement();

	                ResultSet rs = null;
	                      
					  Date dt = new Date();
					  log.debug("Querry: " + sQuery);
	                rs = st.executeQuery(sQuery);
					  Date currdt = new Date();
					  log.debug("Querry completed in:" + (currdt.getTime() - dt.getTime()));
				int iLoop = 0;
				boolean bFailed = false;
	                while (rs.next()) {
					iLoop++;
						// The total row count is unknown, so progress only approaches 1: after 1
						// row it is 0, after 2 rows 0.5, after 4 rows 0.75.
						progress = 1.0 - 1.0 / iLoop;

					String nrdziennika=rs.getString("NrDziennika");
					// Left-pads a short journal number with zeros to 8 characters, so "1234"
					// becomes "00001234"; null values and values of 8 or more characters pass
					// through unchanged.
					if(nrdziennika!=null && nrdziennika.length()<8){
						StringBuilder sbNrDziennika = new StringBuilder (nrdziennika);
						for(int j=nrdziennika.length();j<8;j++){
							sbNrDziennika.insert(0,'0');
						}
						nrdziennika = sbNrDziennika.toString();
					}
					log.debug("nrdziennika:"+nrdziennika);
	               		String nrdostawcy = rs.getString("NrDostawcy");
	                    String odpowiedzialny = rs.getString("Odpowiedzialny");
	                    String nrfaktury = rs.getString("NrFaktury");
				String nazwadostawcy="";
	                		nazwadostawcy = rs.getString("NazwaDostawcy");
					log.debug("nazwadostawcy:"+nazwadostawcy);
	                    String nip = rs.getString("NIP");
	                    String nrkonta = rs.getString("NrKonta");
					String kupujacy = rs.getString("Kupujacy");
					if(kupujacy == null) kupujacy = "";
					String nrzamzakupu = rs.getString("NrZamZakupu");
					if (nrzamzakupu == null) nrzamzakupu = "";
                    String terminzaplaty = rs.getString("TerminZaplaty");
                    String kwotanetto = rs.getString("KwotaNetto");
                    String datafaktury = rs.getString("DataFaktury");
                    String waluta = rs.getString("Waluta");
                    String fullTime = rs.getString("FullTime");

					MovexDataTable movexData = new MovexDataTable(nrdziennika,
						nrdostawcy, odpowiedzialny, nrfaktury, nazwadostawcy,
						nip, nrkonta, kupujacy, nrzamzakupu, terminzaplaty,
						kwotanetto, datafaktury, waluta);

                    try {
                        MovexDataMethods.addMovexData(movexData);
	                    } catch (Exception e) {
	                        log.warn(e.getMessage());
	                        // a row stored before is skipped; after any other failure the date stays before the row
	                        bFailed = bFailed || MovexDataMethods.getMovexDataByExample(movexData).isEmpty();
	                    }
	                    // bFailed is never reset, so after the first unrecovered failure later
	                    // rows are still added, but the watermark stays at the last row before
	                    // that failure.
	                    if (!bFailed) {
	                        sNewFullTime = fullTime;
	                    }

				  }

					  Date currdt1 = new Date();
					  log.debug("Querry rs procced in:" + (currdt1.getTime() - currdt.getTime()));

			  if(rs!=null){
	                	rs.close();
			  }
			  if(st!=null){
	                	st.close();
			  }
			  // Reached only when the whole result set was read without an exception; any failure
			  // above jumps to the catch and leaves the stored watermark unchanged.
			  dbManagement.saveProcessData("obieg_faktur", "pobDanychZMovex", "lastFullTime", sNewFullTime);
			  log.debug("Zapisano do bazy datę ostatniego dokumentu:"+sNewFullTime);
				}
	            } catch (Exception e) {
	                log.error("Exception: " + e.getMessage(), e);
	            } finally {
	                if (con != null) {
	                    UniversalTableManager.disconnect(con);
	                }
		   }
	        } catch (Exception e) {
	            log.error("Exception: " + e.getMessage(), e);
	    }
	        log.info("UpdateTemporaryM3Table finished");
	    }
	    
	    public Double getProgress() {
	        return progress;
	    }
	    
	    
  }
