/*
 * Reads a contractor's stored data, together with the latest finished change-process record for
 * that contractor, and packs them into one '@|@'-delimited string. The set of fields in that
 * string depends on a stage code. A second method splits the string back and compares it field by
 * field with form values to list which fields changed. Get runs two queries through the same
 * finder: first the contractor rows by number, then the index rows of the most recent finished
 * process. getModifiedPositions reads Get's stage-1 fields by fixed index 0 to 29, so adding,
 * removing or reordering fields in one method needs the same change in the other.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow;

import com.valdador.pwfl.client.processes.weryfikacjakontrahentow.ProcessProvidersCardIndexes;
import com.valdador.pwfl.client.util.extension.exceptions.NotFoundProviderException;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class ContractorData {
	
	private static Logger log = Logger.getLogger(ContractorData.class);

	/**
	 * Returns an empty string when no contractor row matches, when the stage is not "1", "2" or
	 * "all", or when an exception occurs before any text is built, because the catch only logs. A
	 * failure after the stage-1 part is built returns that part alone. With "all" the two parts
	 * are joined by one more "@|@", giving 30 + 8 = 38 fields.
	 */
	public static String Get(String sContractorNr, String sStage)
	{
		String valueToReturn = "";
		
		try
		{
			// apostrofy podwajane, aby numer nie mogl zmienic tresci zapytania
			String sEscapedNr = sContractorNr == null ? null : sContractorNr.replace("'", "''");
			SQLFinder finder = FinderFactory.getSQLFinder();
			// This query can return several rows for one contractor. Stage 2 relies on that to
			// collect every nr_konta, while stage 1 keeps only the values from the last row.
			String sQuery = String.format("SELECT DISTINCT * FROM pm_custom_kontrahenci WHERE pm_custom_kontrahenci.nr_kontrahenta='%s'", sEscapedNr);
			SQLBuilder builder = new SQLBuilder(sQuery);
			List<Map<String, Object>> results = finder.find(builder);
			
			// The database kind comes from the Shark engine properties and defaults to postgres
			// when unset. It only decides how one row is taken: TOP 1 for mssql, LIMIT 1 for
			// postgres.
			String sDbType = Shark.getInstance().getProperties().getProperty("DatabaseManager.DB.sharkdb.dbName", "postgres");
			
			// The inner query picks the processId of the finished process with the highest Id for
			// this contractor. The outer query then returns every index row of that process.
			if(sDbType.equals("mssql"))
			{
				sQuery = String.format("SELECT * FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE processId IN (SELECT TOP 1 processId FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE nr_kontrahenta_movex='%s' AND status_procesu='ZAKOŃCZONY' ORDER BY Id DESC)", sEscapedNr);	
			}
			else if(sDbType.equals("postgres"))
			{
				sQuery = String.format("SELECT * FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE processId IN (SELECT processId FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE nr_kontrahenta_movex='%s' AND status_procesu='ZAKOŃCZONY' ORDER BY Id DESC LIMIT 1)", sEscapedNr);
			}
			
			// For a database kind other than mssql or postgres, sQuery still holds the contractor
			// query, so this second find runs that query again.
			builder = new SQLBuilder(sQuery);
			List<Map<String, Object>> additionalResults = finder.find(builder);
			Map<String,Object> additionalResult = null; 
			
			// Only the first index row is used. When there is none, additionalResult stays null
			// and every process field keeps its empty-string default.
			if(additionalResults.size() != 0)
				additionalResult = additionalResults.get(0);
			
			// Stage 1 builds 30 fields: contractor identity and address, then contacts, terms and
			// settings from the process record.
			if( (sStage.compareTo("1") == 0) || (sStage.compareTo("all") == 0) )
			{
				// These empty defaults are what reach the output whenever the process record is
				// missing.
				String nazwa = "";
				String ulica = "";
				String miasto = "";
				String kod = "";
				String miejscowosc = "";
				String kraj = "";
				String nip = "";
				String osoba_umowy = "";
				String telefon_stacjonarny_umowy = "";
				String email_umowy = "";
				String telefon_komorkowy_umowy = "";
				String osoba_zamowien = "";
				String telefon_stacjonarny_zamowienia = "";
				String email_zamowienia = "";
				String telefon_komorkowy_zamowienia = "";
				String osoba_finanse = "";
				String telefon_stacjonarny_finanse = "";
				String email_finanse = "";
				String telefon_komorkowy_finanse = "";
				String telefon = "";
				String fax = "";
				String obszar_zakupow = "";
				String termin = "";
				String formula_dostawy = "";
				String sposob_dostawy = "";
				String waluta = "";
				String osoba_odpowiedzialna_przetarg = "";
				String osoba_odpowiedzialna_m3 = "";
				String skrocona_nazwa = "";
				String typ_kursu_waluty = "";
				String metoda_platnosci = "";
				
				if( (results != null) && (results.size() > 0) )
				{
					// Each pass overwrites every field, so with several contractor rows the last
					// row wins. The process fields are reloaded from the same map on each pass.
					for (int i=0;i<results.size();i++)
					{
						Map<String,Object> oneResult = results.get(i);
						
						nazwa = (String)oneResult.get("nazwa_kontrahenta");
						ulica = (String)oneResult.get("ulica");
						miasto = (String)oneResult.get("miasto");
						 
						// City and postal code are both derived from the single miasto column. No
						// separate columns exist for them.
						miejscowosc = ProcessProvidersCardIndexes.getContractorCityFromText(miasto);
						kod = ProcessProvidersCardIndexes.getContractorPostCodeFromText(miasto);
									
						kraj = (String)oneResult.get("kod_kraju");
						nip = (String)oneResult.get("nip");
						
						if( (additionalResult != null) && (additionalResult.size() > 0) )
						{
							osoba_umowy = (String)additionalResult.get("osoba_umowy");
							telefon_stacjonarny_umowy = (String)additionalResult.get("telefon_stacjonarny_umowy");
							email_umowy = (String)additionalResult.get("email_umowy");
							telefon_komorkowy_umowy = (String)additionalResult.get("telefon_komorkowy_umowy");
							osoba_zamowien = (String)additionalResult.get("osoba_zamowien");
							telefon_stacjonarny_zamowienia = (String)additionalResult.get("telefon_stacjonarny_zamowienia");
							email_zamowienia = (String)additionalResult.get("email_zamowienia");
							telefon_komorkowy_zamowienia = (String)additionalResult.get("telefon_komorkowy_zamowienia");
							osoba_finanse = (String)additionalResult.get("osoba_finanse");
							telefon_stacjonarny_finanse = (String)additionalResult.get("telefon_stacjonarny_finanse");
							email_finanse = (String)additionalResult.get("email_finanse");
							telefon_komorkowy_finanse = (String)additionalResult.get("telefon_komorkowy_finanse");
							telefon = (String)additionalResult.get("nr_telefonu");
							fax = (String)additionalResult.get("nr_fax");							
							obszar_zakupow = (String)additionalResult.get("obszar_zakupow");
							termin = (String)additionalResult.get("termin_platnosci");
							formula_dostawy = (String)additionalResult.get("formula_dostawy");
							sposob_dostawy = (String)additionalResult.get("sposob_dostawy");
							waluta = (String)additionalResult.get("waluta");
							osoba_odpowiedzialna_przetarg = (String)additionalResult.get("osoba_odpowiedzialna_przetarg");
							osoba_odpowiedzialna_m3 = (String)additionalResult.get("osoba_odpowiedzialna_m3");
							skrocona_nazwa = (String)additionalResult.get("skrocona_nazwa");
							typ_kursu_waluty = (String)additionalResult.get("typ_kursu_waluty");
							metoda_platnosci = (String)additionalResult.get("metoda_platnosci");
						}
					}
					
					// The order here is fixed, with indexes 0 to 29 read by position in
					// getModifiedPositions. A null column value is appended by StringBuilder as
					// the text "null".
					StringBuilder sb = new StringBuilder("");
					sb.append(nazwa).append("@|@").append(ulica).append("@|@").append(miejscowosc).append("@|@");
					sb.append(kod).append("@|@").append(kraj).append("@|@").append(nip).append("@|@");
					sb.append(osoba_umowy).append("@|@").append(telefon_stacjonarny_umowy).append("@|@").append(email_umowy).append("@|@");
					sb.append(telefon_komorkowy_umowy).append("@|@").append(osoba_zamowien).append("@|@").append(telefon_stacjonarny_zamowienia).append("@|@"); 
					sb.append(email_zamowienia).append("@|@").append(telefon_komorkowy_zamowienia).append("@|@").append(osoba_finanse).append("@|@");
					sb.append(telefon_stacjonarny_finanse).append("@|@").append(email_finanse).append("@|@").append(telefon_komorkowy_finanse).append("@|@");
					sb.append(telefon).append("@|@").append(fax).append("@|@").append(obszar_zakupow).append("@|@");
					sb.append(termin).append("@|@").append(formula_dostawy).append("@|@").append(sposob_dostawy).append("@|@");
					sb.append(waluta).append("@|@").append(osoba_odpowiedzialna_przetarg).append("@|@").append(osoba_odpowiedzialna_m3).append("@|@");
					sb.append(skrocona_nazwa).append("@|@").append(typ_kursu_waluty).append("@|@").append(metoda_platnosci);

					// valueToReturn is still empty at this point, so this line just sets it to the
					// stage-1 text.
					valueToReturn = valueToReturn + sb.toString();
				}
			}
			
			// Stage 2 builds 8 fields: bank and VAT data from the process record, plus every
			// account number of the contractor.
			if((sStage.compareTo("2") == 0) || (sStage.compareTo("all") == 0) )
			{
				String nazwa_banku = "";
				String adres_banku = "";
				String kod_swift = "";
				String konta = "";
				String kod_vat = "";
				String stosowany_vat = "";
				String typ_daty = "";
				String warunek_akceptacji_faktur = "";
				
				if( results != null && results.size() > 0 )
				{
					for (int i=0;i<results.size();i++)
					{
						Map<String,Object> oneResult = results.get(i);
						
						if( (additionalResult != null) && (additionalResult.size() > 0) )
						{
							nazwa_banku = (String)additionalResult.get("nazwa_banku");
							adres_banku = (String)additionalResult.get("adres_banku");
							kod_swift = (String)additionalResult.get("kod_swift");
							kod_vat = (String)additionalResult.get("kod_vat");
							stosowany_vat = (String)additionalResult.get("stosowany_vat");
							typ_daty = (String)additionalResult.get("typ_daty");
							warunek_akceptacji_faktur = (String)additionalResult.get("warunek_akceptacji_faktur");
						}
							
						// Account numbers from all contractor rows are joined with ";". For
						// example, rows with nr_konta "A" and "B" give "A;B", and a single row
						// gives just "A".
						if(i==0)
							konta = (String)oneResult.get("nr_konta");
						else
							konta = konta + ";" + (String)oneResult.get("nr_konta");
					}
					
					StringBuilder sb = new StringBuilder("");
					sb.append(nazwa_banku).append("@|@").append(adres_banku).append("@|@").append(kod_swift).append("@|@");
					sb.append(konta).append("@|@").append(kod_vat).append("@|@").append(stosowany_vat).append("@|@");
					sb.append(typ_daty).append("@|@").append(warunek_akceptacji_faktur);
					
					// The separator is added only when stage 1 already produced text, so stage "2"
					// alone yields its 8 fields starting at index 0.
					if(valueToReturn.compareTo("") == 0)
						valueToReturn = valueToReturn + sb.toString();
					else
						valueToReturn = valueToReturn + "@|@" + sb.toString();
				}
			}
		}
		catch(Exception e)
		{
			// Execution then falls through to return whatever was built before the failure, often
			// an empty string.
			log.error(e.getMessage(), e);
		}
		
		return valueToReturn;
	}
	
	/**
	 * Returns the form names of the changed fields joined by commas, for example "ulica,nip", or
	 * an empty string when all 30 fields match. It reads the stage-1 layout of Get. Each of the 30
	 * form keys must be present in variablesMap, since equals is called on the form value. The
	 * comparison is exact and case-sensitive, so surrounding spaces count as a change.
	 */
	public static String getModifiedPositions(String sContractorNr, String sStage, Map<String, Object> variablesMap) throws NotFoundProviderException{
		
		String sContractorData = ContractorData.Get(sContractorNr, sStage);
		// An empty string covers both a missing contractor and any failure inside Get, because Get
		// returns "" in both cases.
		if(sContractorData.isEmpty()){
			log.warn("Podanego dostawcy nie odnaleziono w bazie danych.");
			throw new NotFoundProviderException("Podanego dostawcy nie odnaleziono w bazie danych.");
		}
		
		// The "|" is escaped because split takes a regex. The limit of -1 keeps trailing empty
		// fields, so a blank metoda_platnosci still yields index 29; for example, "X@|@" gives
		// ["X", ""] instead of ["X"].
		String[] splittedData = sContractorData.split("@\\|@", -1);
		String dbNazwa = splittedData[0];
		String dbUlica = splittedData[1];
		String dbMiejscowosc = splittedData[2];
		String dbKod = splittedData[3];
		String dbKraj = splittedData[4];
		String dbNip = splittedData[5];
		String dbOsobaUmowy = splittedData[6];
		String dbTelStacjonarnyUmowy = splittedData[7];
		String dbEmailUmowy = splittedData[8];
		String dbTelKomorkowyUmowy = splittedData[9];
		String dbOsobaZamowienia = splittedData[10];
		String dbTelStacjonarnyZamowienia = splittedData[11];
		String dbEmailZamowienia = splittedData[12];
		String dbTelKomorkowyZamowienia = splittedData[13];
		String dbOsobaFinanse = splittedData[14];
		String dbTelStacjonarnyFinanse = splittedData[15];
		String dbEmailFinanse = splittedData[16];
		String dbTelKomorkowyFinanse = splittedData[17];
		String dbTelefon = splittedData[18];
		String dbFax = splittedData[19];
		String dbObszarZakupow = splittedData[20];
		String dbTermin = splittedData[21];
		String dbFormulaDostawy = splittedData[22];
		String dbSposobDostawy = splittedData[23];
		String dbWaluta = splittedData[24];
		String dbOsobaPrzetarg = splittedData[25];
		String dbOsobaMovex = splittedData[26];
		String dbSkroconaNazwa = splittedData[27];
		String dbTypKursu = splittedData[28];
		String dbMetodaPlatnosci = splittedData[29];
		
		
		/* Porownaj wartosci dostawcy z bazy z wartosciami z formularza i zbierz
		 * w sModifiedPositions nazwy zmienionych pol, rozdzielone przecinkami
		*/
		String nazwa = (String)variablesMap.get("nazwa_firmy");
		String ulica = (String)variablesMap.get("ulica");
		String miejscowosc = (String)variablesMap.get("miejscowosc");
		String kod = (String)variablesMap.get("kod_pocztowy");
		String kraj = (String)variablesMap.get("kraj");
		String nip = (String)variablesMap.get("nip");
		String osobaUmowy = (String)variablesMap.get("osoba_umowy");
		String telStacjonarnyUmowy = (String)variablesMap.get("telefon_stacjonarny_umowy");
		String emailUmowy = (String)variablesMap.get("email_umowy");
		String telKomorkowyUmowy = (String)variablesMap.get("telefon_komorkowy_umowy");
		String osobaZamowienia = (String)variablesMap.get("osoba_zamowien");
		String telStacjonarnyZamowienia = (String)variablesMap.get("telefon_stacjonarny_zamowienia");
		String emailZamowienia = (String)variablesMap.get("email_zamowienia");
		String telKomorkowyZamowienia = (String)variablesMap.get("telefon_komorkowy_zamowienia");
		String osobaFinanse = (String)variablesMap.get("osoba_finanse");
		String telStacjonarnyFinanse = (String)variablesMap.get("telefon_stacjonarny_finanse");
		String emailFinanse = (String)variablesMap.get("email_finanse");
		String telKomorkowyFinanse = (String)variablesMap.get("telefon_komorkowy_finanse");
		String telefon = (String)variablesMap.get("nr_telefonu");
		String fax = (String)variablesMap.get("nr_fax");
		String obszarZakupow = (String)variablesMap.get("obszar_zakupow");
		String termin = (String)variablesMap.get("termin_platnosci");
		String formulaDostawy = (String)variablesMap.get("formula_dostawy");
		String sposobDostawy = (String)variablesMap.get("sposob_dostawy");
		String waluta = (String)variablesMap.get("waluta");
		String osobaPrzetarg = (String)variablesMap.get("osoba_odpowiedzialna_przetarg");
		String osobaMovex = (String)variablesMap.get("osoba_odpowiedzialna_m3");
		String skroconaNazwa = (String)variablesMap.get("skrocona_nazwa");
		String typKursu = (String)variablesMap.get("typ_kursu_waluty");
		String metodaPlatnosci = (String)variablesMap.get("metoda_platnosci");
		
		
		// The names appended below are the form keys, not the database column names. For example,
		// a change in nazwa_kontrahenta is reported as nazwa_firmy.
		String sModifiedPositions = "";
		
		// The database side is never null here because split produces only non-null strings. A
		// difference is therefore decided solely by the form value.
		if (!nazwa.equals(dbNazwa))
			sModifiedPositions += "nazwa_firmy,";
		
		if (!ulica.equals(dbUlica))
			sModifiedPositions += "ulica,";
		
		if (!miejscowosc.equals(dbMiejscowosc))
			sModifiedPositions += "miejscowosc,";
		
		if (!kod.equals(dbKod))
			sModifiedPositions += "kod_pocztowy,";
		
		if (!kraj.equals(dbKraj))
			sModifiedPositions += "kraj,";
		
		if (!nip.equals(dbNip))
			sModifiedPositions += "nip,";
		
		if (!osobaUmowy.equals(dbOsobaUmowy))
			sModifiedPositions += "osoba_umowy,";
		
		if (!telStacjonarnyUmowy.equals(dbTelStacjonarnyUmowy))
			sModifiedPositions += "telefon_stacjonarny_umowy,";
		
		if (!emailUmowy.equals(dbEmailUmowy))
			sModifiedPositions += "email_umowy,";
		
		if (!telKomorkowyUmowy.equals(dbTelKomorkowyUmowy))
			sModifiedPositions += "telefon_komorkowy_umowy,";
		
		if (!osobaZamowienia.equals(dbOsobaZamowienia))
			sModifiedPositions += "osoba_zamowien,";
		
		if (!telStacjonarnyZamowienia.equals(dbTelStacjonarnyZamowienia))
			sModifiedPositions += "telefon_stacjonarny_zamowienia,";
		
		if (!emailZamowienia.equals(dbEmailZamowienia))
			sModifiedPositions += "email_zamowienia,";
		
		if (!telKomorkowyZamowienia.equals(dbTelKomorkowyZamowienia))
			sModifiedPositions += "telefon_komorkowy_zamowienia,";
		
		if (!osobaFinanse.equals(dbOsobaFinanse))
			sModifiedPositions += "osoba_finanse,";
		
		if (!telStacjonarnyFinanse.equals(dbTelStacjonarnyFinanse))
			sModifiedPositions += "telefon_stacjonarny_finanse,";
		
		if (!emailFinanse.equals(dbEmailFinanse))
			sModifiedPositions += "email_finanse,";
		
		if (!telKomorkowyFinanse.equals(dbTelKomorkowyFinanse))
			sModifiedPositions += "telefon_komorkowy_finanse,";
		
		if (!telefon.equals(dbTelefon))
			sModifiedPositions += "nr_telefonu,";
		
		if (!fax.equals(dbFax))
			sModifiedPositions += "nr_fax,";
		
		if (!obszarZakupow.equals(dbObszarZakupow))
			sModifiedPositions += "obszar_zakupow,";
		
		if (!termin.equals(dbTermin))
			sModifiedPositions += "termin_platnosci,";
		
		if (!formulaDostawy.equals(dbFormulaDostawy))
			sModifiedPositions += "formula_dostawy,";
		
		if (!sposobDostawy.equals(dbSposobDostawy))
			sModifiedPositions += "sposob_dostawy,";
		
		if (!waluta.equals(dbWaluta))
			sModifiedPositions += "waluta,";
		
		if (!osobaPrzetarg.equals(dbOsobaPrzetarg))
			sModifiedPositions += "osoba_odpowiedzialna_przetarg,";
		
		if (!osobaMovex.equals(dbOsobaMovex))
			sModifiedPositions += "osoba_odpowiedzialna_m3,";
		
		if (!skroconaNazwa.equals(dbSkroconaNazwa))
			sModifiedPositions += "skrocona_nazwa,";
		
		if (!typKursu.equals(dbTypKursu))
			sModifiedPositions += "typ_kursu_waluty,";
		
		if (!metodaPlatnosci.equals(dbMetodaPlatnosci))
			sModifiedPositions += "metoda_platnosci,";
		
		// Drops the trailing comma left by the last append, so "ulica,nip," becomes "ulica,nip".
		// The emptiness check keeps substring from being called with an end index of -1.
		if (!sModifiedPositions.isEmpty())
			sModifiedPositions = sModifiedPositions.substring(0, sModifiedPositions.length()-1);
				
		return sModifiedPositions;
	}

}
