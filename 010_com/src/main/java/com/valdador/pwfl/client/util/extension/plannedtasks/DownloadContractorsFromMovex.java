/*
 * Replaces the contractor list in the PlusWorkflow table pm_custom_kontrahenci with suppliers and
 * customers read from Movex. downloadContractors runs two fixed queries over one Movex connection
 * and passes each result list, with its type label, to sendContractorsToPlusWorkflowDb. That
 * method opens a container data source connection with auto-commit off, deletes the rows of that
 * type and reseeds the identity. It then calls addContractor, which writes the rows as multi-row
 * INSERT statements of up to 10 rows each. The delete and the inserts commit or roll back
 * together, and suppliers are sent before customers, each in its own transaction.
 */
package com.valdador.pwfl.client.util.extension.plannedtasks;

import com.valdador.pwfl.client.util.extension.ClientUtil;
import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DownloadContractorsFromMovex {
	 public static Logger log = Logger.getLogger(DownloadContractorsFromMovex.class);
	
	/**
	 * Errors are logged, not thrown; since suppliers are sent first inside the same try, a failure
	 * while sending them skips the customer transfer.
	 */
	public static void downloadContractors()
	{
		log.trace("******* DownloadContractorsFromMovex() *******");
		Connection movexCon = null;
		// Suppliers come from CIDMAS left-joined to CIDADR, CIDVEN and CBANAC; the filter keeps
		// rows whose BCBKTP is 3 or null, and IDSTAT below 90. WALUTA_KONTA is the constant 'PLN'.
		String selectMovexSuppliersQuery = "SELECT DISTINCT IDSUTY AS TYP_KONTRAHENTA, IDSUNO AS NR_KONTRAHENTA, IDSUNM AS NAZWA_KONTRAHENTA, IDCSCD AS KOD_KRAJU,"
		                            +" IDVRNO AS NIP, IDPHNO AS NR_TELEFONU, IDTFNO AS NR_FAX, SAADR2 AS ULICA, SAADR3 AS MIASTO, SAADR4 AS KRAJ, IIPYME AS METODA_PLATNOSCI,"
		                            +" IITEPY AS TERMIN_PLATNOSCI, BCBAF3 AS NR_KONTA, 'PLN' AS WALUTA_KONTA, 'SUPPLIER' AS TYP FROM CIDMAS LEFT JOIN CIDADR ON CIDMAS.IDSUNO=CIDADR.SASUNO"
		                            +" LEFT JOIN CIDVEN ON CIDMAS.IDSUNO = CIDVEN.IISUNO LEFT JOIN CBANAC ON CIDMAS.IDSUNO = CBANAC.BCACHO WHERE (BCBKTP=3 OR BCBKTP IS NULL) AND IDSTAT<90"
		                            +" ORDER BY IDSUNO"; 
		// This query returns no NR_KONTA or WALUTA_KONTA column, so addContractor writes empty
		// strings for them on customer rows.
		String selectMovexCustomersQuery = "SELECT DISTINCT OKCUTP AS TYP_KONTRAHENTA, OKCUNO AS NR_KONTRAHENTA, OKCUNM AS NAZWA_KONTRAHENTA, OKCSCD AS KOD_KRAJU,"
									   +" OKVRNO AS NIP, OKPHNO AS NR_TELEFONU, OKPHN2 AS NR_FAX, OKCUA2 AS ULICA, OKCUA3 AS MIASTO, OKCUA4 AS KRAJ,"
									   +" OKPYCD AS METODA_PLATNOSCI, OKTEPY AS TERMIN_PLATNOSCI , 'CUSTOMER' AS TYP FROM OCUSMA WHERE OKSTAT < 90 ORDER BY OKCUNO"; 
		
		try
		{
			movexCon = UniversalTableManager.getMovexConnection();
			if(movexCon == null)
			{
				throw new SQLException("Nie uzyskano połączenia z bazą Movex.");
			}
			
			log.debug("Pobranie danych z movex'a");
			List<HashMap<String, Object>> suppliersResult = ClientUtil.executeQuery(movexCon, selectMovexSuppliersQuery);
			List<HashMap<String, Object>> customersResult = ClientUtil.executeQuery(movexCon, selectMovexCustomersQuery);

			// A null result skips that type entirely and leaves its existing table rows untouched,
			// whereas an empty list still goes through and deletes them.
			if(suppliersResult != null)
			{
			    log.debug("Ilość DOSTAWCÓW pobranych z movex'a:" + suppliersResult.size());
			    log.debug("Przesłane danych o dostawcach do bazy PlusWorkflow");
				sendContractorsToPlusWorkflowDb(suppliersResult, "SUPPLIER");
                
			}else{
				log.debug("Brak dostawców w movex'ie");
			}
			   
			if(customersResult != null)
			{
			    log.debug("Ilość KLIENTÓW pobranych z movex'a:" + customersResult.size());
			    log.debug("Przesłanie danych o klientach do bazy PlusWorkflow");
				sendContractorsToPlusWorkflowDb(customersResult, "CUSTOMER");
			}else{
				log.debug("Brak klientów w movex'ie");
			}
			
		}catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}finally
		{
            if(movexCon != null) 
            {
	            try 				
	            {
					movexCon.close();
				} catch (SQLException e) 
				{
					log.error(e.getMessage(), e);
				}
            }   
		}
		
	}
		
	/**
	 * The type must match the rows passed in, because only rows with that typ are deleted before
	 * the insert; any failure is rethrown after rollback.
	 */
	private static void sendContractorsToPlusWorkflowDb(List<HashMap<String, Object>> contractors, String type) throws Exception
	{
		log.trace("******* sendContractorsToPlusWorkflowDb()*******");
		
		Connection connection = null;
		try
		{
			InitialContext initialContext = new InitialContext();
			DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/PlusWorkflowResource");
	      
			connection = dataSource.getConnection();
	      
			// With auto-commit off, the delete and every insert pack form one transaction, so a
			// failure rolls the table back to its previous rows.
			connection.setAutoCommit(false);
			
			log.debug("Usunięcie danych z tabeli pm_custom_kontrahenci, dla ktorych typ = " + type);
			// type comes only from the two constants passed by downloadContractors and is placed
			// directly into the string literal.
			String query = "DELETE FROM pm_custom_kontrahenci where typ = '@typ@'";
			query = query.replace("@typ@", type);
			ClientUtil.executeUpdateQuery(connection, query);
			
			log.debug("Restart sequencera");
			// In SQL Server, reseeding to 0 and then calling CHECKIDENT without a value sets the
			// identity to the highest id still present, such as the other type's rows, so new ids
			// continue right after it.
			ClientUtil.executeUpdateQuery(connection, "DBCC CHECKIDENT(pm_custom_kontrahenci, RESEED, 0)");
			ClientUtil.executeUpdateQuery(connection, "DBCC CHECKIDENT(pm_custom_kontrahenci, RESEED)");
			
			log.debug("DODANIE NOWYCH REKORDÓW");
			addContractor(connection, contractors);				
			connection.commit();
		}catch(Exception e)
		{
			if(connection != null)
			{
				try
				{
					connection.rollback();
				} catch (SQLException re)
				{
					log.error(re.getMessage(), re);
				}
			}
			throw e;
		}finally
		{
			if(connection != null)
			{
				connection.close();
			}
		}
	}
	
	/**
	 * Each pack becomes one INSERT with a VALUES list; nothing is committed here, because the
	 * caller commits the open transaction.
	 */
	private static void addContractor(Connection connection, List<HashMap<String, Object>>contractorToAdd) throws SQLException
	{
		log.trace("******* addContractor()*******");
		String query = "INSERT INTO pm_custom_kontrahenci(typ_kontrahenta, nr_kontrahenta, nazwa_kontrahenta, kod_kraju, nip, nr_telefonu,nr_fax, ulica, miasto, kraj, metoda_platnosci, termin_platnosci, nr_konta, waluta_konta, typ) VALUES ";
		       
		String valueMask =  "('@TYP_KONTRAHENTA@', '@NR_KONTRAHENTA@', '@NAZWA_KONTRAHENTA@', '@KOD_KRAJU@', '@NIP@', '@NR_TELEFONU@', '@NR_FAX@', "
				         + "'@ULICA@', '@MIASTO@', '@KRAJ@', '@METODA_PLATNOSCI@', '@TERMIN_PLATNOSCI@', '@NR_KONTA@', '@WALUTA_KONTA@', '@TYP@')";

		//dodawanie paczkami po 10 rekordow, wszystkie paczki zatwierdzane razem
		int size=contractorToAdd.size();
		// The pack count is size/10+1: 25 rows give 3 packs (0-10, 10-20, 20-25), 20 rows also
		// give 3 with an empty subList(20,20) last, and 0 rows give one empty pack.
		int recPack=(size/10)+1;
		for(int i=0;i<recPack;i++){
			int fromIndex=i*10;
			int toIndex=fromIndex+10;
			if(contractorToAdd.size()<toIndex){
				toIndex=contractorToAdd.size();
			}
			List<HashMap<String, Object>> packData= contractorToAdd.subList(fromIndex,toIndex);

		StringBuilder values = new StringBuilder();
		for(int j = 0; j < packData.size(); j++)
		{
			String value = valueMask.toString();
			
			
			// The type number arrives as a BigDecimal and becomes its toString text, or an empty
			// string when null; unlike the text fields, it is not quote-escaped.
			BigDecimal bdTypKontrahenta = (BigDecimal)packData.get(j).get("TYP_KONTRAHENTA");
			String sTypKontrahenta="";
			if(bdTypKontrahenta!=null){
				sTypKontrahenta=bdTypKontrahenta.toString();
			}
			
			
			// Every text field follows the same rule: null becomes empty, and each single quote is
			// doubled so the value stays inside its SQL string literal, so O'Neil becomes O''Neil.
			String nrKontrahenta = (String) packData.get(j).get("NR_KONTRAHENTA");
			if(nrKontrahenta==null){
				nrKontrahenta="";
			}else{
				nrKontrahenta = nrKontrahenta.replace("'", "''");
			}
			String nazwaKontrahenta = (String) packData.get(j).get("NAZWA_KONTRAHENTA");
			if(nazwaKontrahenta==null){
				nazwaKontrahenta="";
			}else{
				nazwaKontrahenta =nazwaKontrahenta.replace("'","''");
			}
			String kodKraju = (String) packData.get(j).get("KOD_KRAJU");
			if(kodKraju==null){
				kodKraju="";
			}else{
				kodKraju = kodKraju.replace("'", "''");
			}
			String nip = (String) packData.get(j).get("NIP");
			if(nip==null){
				nip="";
			}else{
				nip = nip.replace("'","''");
			}
			String nrTelefonu = (String) packData.get(j).get("NR_TELEFONU");
			if(nrTelefonu==null){
				nrTelefonu="";
			}else{
				nrTelefonu = nrTelefonu.replace("'","''");
			}
			String nrFax = (String) packData.get(j).get("NR_FAX");
			if(nrFax==null){
				nrFax="";
			}else{
				nrFax = nrFax.replace("'","''");
			}
			String ulica = (String) packData.get(j).get("ULICA");
			if(ulica==null){
				ulica="";
			}else{
				ulica = ulica.replace("'","''");
			}
			String miasto = (String) packData.get(j).get("MIASTO");
			if(miasto==null){
				miasto="";
			}else{
				miasto = miasto.replace("'","''");
			}
			String kraj = (String) packData.get(j).get("KRAJ");
			if(kraj==null){
				kraj="";
			}else{
				kraj = kraj.replace("'","''");
			}
			String metodaPlatnosci = (String) packData.get(j).get("METODA_PLATNOSCI");
			if(metodaPlatnosci==null){
				metodaPlatnosci="";
			}else{
				metodaPlatnosci = metodaPlatnosci.replace("'","''");
			}
			String terminPlatnosci = (String) packData.get(j).get("TERMIN_PLATNOSCI");
			if(terminPlatnosci==null){
				terminPlatnosci="";
			}else{
				terminPlatnosci = terminPlatnosci.replace("'","''");
			}
			String nrKonta = (String) packData.get(j).get("NR_KONTA");
			if(nrKonta==null){
				nrKonta="";
			}else{
				nrKonta = nrKonta.replace("'","''");
			}
			String walutaKonta = (String) packData.get(j).get("WALUTA_KONTA");
			if(walutaKonta==null){
				walutaKonta="";
			}else{
				walutaKonta = walutaKonta.replace("'", "''");
			}
			String typ = (String) packData.get(j).get("TYP");
			if(typ==null){
				typ="";
			}else{
				typ = typ.replace("'","''");
			}	
		     
		     // Each value is trimmed and then put into its placeholder; @TYP@ is replaced last and
		     // does not match @TYP_KONTRAHENTA@, which is already filled by then.
		     value = value.replace("@TYP_KONTRAHENTA@", sTypKontrahenta.trim());
		     value = value.replace("@NR_KONTRAHENTA@", nrKontrahenta.trim());
		     value = value.replace("@NAZWA_KONTRAHENTA@", nazwaKontrahenta.trim());
		     value = value.replace("@KOD_KRAJU@", kodKraju.trim());
		     value = value.replace("@NIP@", nip.trim());
		     value = value.replace("@NR_TELEFONU@", nrTelefonu.trim());
		     value = value.replace("@NR_FAX@", nrFax.trim());
		     value = value.replace("@ULICA@", ulica.trim());
		     value = value.replace("@MIASTO@", miasto.trim());
		     value = value.replace("@KRAJ@", kraj.trim());
		     value = value.replace("@METODA_PLATNOSCI@", metodaPlatnosci.trim());
		     value = value.replace("@TERMIN_PLATNOSCI@", terminPlatnosci.trim());
		     value = value.replace("@NR_KONTA@", nrKonta.trim());
		     value = value.replace("@WALUTA_KONTA@", walutaKonta.trim());
		     value = value.replace("@TYP@", typ.trim());
		    
			
		     // Joins the row tuples with commas so that one INSERT carries the whole pack.
		     if(values.length() == 0)
		     {
		    	 values.append(value);
		     }else
		     {
		    	 values.append(",").append(value);
		     }
		}
		  //pusta paczka (liczba rekordow podzielna przez 10) nie jest wysylana
		  if(values.length() > 0)
		  {
		  log.debug("Insert query:"+query + values.toString());
		  // Each pack runs as one statement inside the caller's transaction; an SQLException here
		  // propagates to sendContractorsToPlusWorkflowDb, which rolls back.
		  ClientUtil.executeUpdateQuery(connection, (query + values.toString()));
		  }
		}
		
	}
}
