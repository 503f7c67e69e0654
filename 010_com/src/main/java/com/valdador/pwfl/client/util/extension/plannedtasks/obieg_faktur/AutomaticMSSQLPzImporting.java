/*
 * Two scheduled tasks. The first turns receipt rows, read from the connection
 * UniversalTableManager provides, into PDF documents stored in an archive document class. The
 * second runs configured status-changing SQL on the connection from DBManagement.ConnectToDB. Each
 * task guards itself with a text flag in process data (0 free, 1 running): it reads the flag, sets
 * it to 1, does its work, and in finally resets it to 0 only if this run set it. The import reads
 * a FullTime watermark from process data and puts it into a configured query. It renders each row
 * through ReportParser and ReportGenerator, adds it to the archive with index values chosen by
 * index name, and saves the FullTime of the last archived row as the next watermark. Both tasks
 * write the shared volatile progress field that getProgress returns.
 */
package com.valdador.pwfl.client.util.extension.plannedtasks.obieg_faktur;

import com.talrarex.database.DBManagement;
import com.talrarex.util.PlusReportGenerator.ReportGenerator;
import com.talrarex.util.PlusReportGenerator.ReportParsedData;
import com.talrarex.util.PlusReportGenerator.ReportParser;
import com.talrarex.util.Tools;
import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class AutomaticMSSQLPzImporting extends AbstractAdvancedTask{
	public static Logger log = Logger.getLogger(AutomaticMSSQLPzImporting.class);
	/**
	 * Fraction of work done, written by the running task; volatile so a thread calling getProgress
	 * sees the latest write. The import sets it outright, while executeUpdateOnDB adds to whatever
	 * value it already holds.
	 */
	private volatile double progress = 0D;
	
	/**
	 * Imports new receipt rows as archived PDF documents in class sKlasa. Returns early, without
	 * touching the flag, if the class cannot be loaded with its indexes. Otherwise it takes the
	 * process-data lock, builds the query from the stored watermark, archives one document per row
	 * and saves the new watermark. If the lock is already held it logs and sleeps instead. Every
	 * exception is logged, not thrown, and the finally block frees the lock and releases the
	 * connection.
	 */
	@AdvancedTask(name = "Generowanie dokumentów PZ", description="Generowanie dokumentów PZ w oparciu o zapytanie do MSSQL",
			cancelable = false, translator = AdvancedTask.Translator.I18N)
	public void automaticProcess(@TaskParam(name = "sKlasa", description = "Klasa dokumentów w elektornicznym archiwum gdzie zapisywane są generowane dokumenty") 
										String sKlasa) throws ClassNotFoundException {

		log.debug("******************* automaticProcess ********************");
		taskLog.info("******************* automaticProcess ********************");

        // Becomes true as soon as the query yields a row, and decides whether the watermark is
        // written back at the end.
        Boolean bCzyZapisacNowyWarunek = false;
        // True only once this run has written 1 to the flag, so the finally block never clears a
        // flag that another run holds.
        boolean bPobranoBlokade = false;
		Connection conn2 = null;

		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		DocumentClass documentClass = documentClassService.getDocumentClass(sKlasa,new String[]{"indexes"});
		DBManagement dbManagement = new DBManagement();
		
		if(documentClass == null){
			log.error("Nie udalo sie pobrac informacji o klasie dokumentow: " + sKlasa);
            return;
		}

		try {

			Long lPrzetwarzanie = new Long(0);
			// The flag is stored as text: blank means it was never recorded, and a non-blank value
			// must parse as a long or Long.valueOf throws into the outer catch.
			String sPrzetwarzanie = dbManagement.GetProcessData("obieg_faktur", "pobPZZMovex", "przetwarzanieAutomatycznePzMSSQL");
			taskLog.info("Zapytanie sprawdzajace status zadania zakonczone poprawnie");

			if(StringUtils.isNotBlank(sPrzetwarzanie))
			{
				lPrzetwarzanie = Long.valueOf(sPrzetwarzanie);
			}
			else
			{
				log.debug("Nie znaleziono informacji o aktualnym stanie przetwarzania zadania.");
				// A missing flag is created as 1, but lPrzetwarzanie stays 0, so execution still
				// enters the branch below and takes the lock.
				dbManagement.saveProcessData("obieg_faktur", "pobPZZMovex", "przetwarzanieAutomatycznePzMSSQL", "1");
				taskLog.debug("Zmieniono w bazie status przetwarzania zadania na 1.");
				log.debug("Zmieniono w bazie status przetwarzania zadania na 1.");
			}

			//Sprawdzam jeszcze raz, czy aktualnie nie jest przetwarzane  zadanie
			if(lPrzetwarzanie == 0)
			{
				// Any value other than 0, such as 1 left by a running import, sends control to the
				// else branch; the flag is set before any work so an overlapping run sees 1.
				dbManagement.saveProcessData("obieg_faktur", "pobPZZMovex", "przetwarzanieAutomatycznePzMSSQL", "1");
				bPobranoBlokade = true;
				taskLog.debug("Zmieniono w bazie status przetwarzania zadania na 1.");
				log.debug("Zmieniono w bazie status przetwarzania zadania na 1.");

				// lastFullTime is the watermark: the FullTime of the last archived row, or a fixed
				// default when nothing has been stored yet.
				String sFullTime = dbManagement.GetProcessData("obieg_faktur", "pobPZZMovex", "lastFullTime");
				if(StringUtils.isEmpty(sFullTime))
				{
					sFullTime = "20151107030000";
				}
				
				String sNewFullTime = sFullTime;
				// The query comes from the Shark properties; all double quotes are stripped, then
				// every $(FULLTIME) token is replaced with the watermark.
				String sZapytanie2 = Shark.getInstance().getProperties().getProperty("P0008.ZapytaniePz").replaceAll("[\"]", "");

				log.debug("Query: " + sZapytanie2);
				sZapytanie2 = sZapytanie2.replaceAll("(\\$\\(FULLTIME\\))", sFullTime);
				log.debug("Query after replaceing: " + sZapytanie2);
									
				// Layout for the report parser: each {Label:^LABEL;mapa.key} entry pairs a caption
				// with the value stored under key in the map registered as "mapa", so every key
				// here must match one put into hmPomocnicza below.
				String pdfSchema = 
					"<title>\n"+
					"{Dokument PZ numer ^LABEL;mapa.numerPz}\n"+
					"</title>\n"+						
					"<newDocumentSection>\n"+
					"<columnAmount>2</columnAmount>\n"+	
					"Dane dokumentu^LABEL"+									
					"<section>\n"+
					"{Numer zamówienia:^LABEL;mapa.numerZamowienia}"+
					"<section>\n"+
					"{Numer pozycji:^LABEL;mapa.numerPozycji}"+
					"<section>\n"+
					"{Data utworzenia:^LABEL;mapa.dataUtworzenia^DATE}"+
					"<section>\n"+
					"{Data przyjęcia:^LABEL;mapa.dataPrzyjecia^DATE}"+					
					"<section>\n"+
					"{Dokument transportowy:^LABEL;mapa.dokumentTransportowy}"+					
					"<section>\n"+
					"{Ilosc sztuk:^LABEL;mapa.iloscSztuk}"+					
					"<section>\n"+
					"{Jednostka miary:^LABEL;mapa.jednostkaMiary}"+
					"<section>\n"+
					"{Osoba przyjmująca:^LABEL;mapa.osobaPrzyjmujaca}"+
					"<section>\n"+
					"{Numer przedmiotu:^LABEL;mapa.numerPrzedmiotu}"+
					"<section>\n"+
					"{Nazwa przedmiotu:^LABEL;mapa.nazwaPrzedmiotu}"+
					"<section>\n"+
					"{Cena jednoskowa:^LABEL;mapa.cenaJednostkowa}"+
					"<section>\n"+
					"{Wartość przyjęcia:^LABEL;mapa.wartoscPrzyjecia}"+
					"<section>\n"+
					"{Waga przyjęcia:^LABEL;mapa.wagaPrzyjecia}"+
					"<section>\n"+
					"{Numer dostawcy:^LABEL;mapa.numerDostawcy}"+
					"<section>\n"+
					"{Nazwa dostawcy:^LABEL;mapa.nazwaDostawcy}"+					
					"<section>\n"+
					"{FSCinfo:^LABEL;mapa.FSCinfo}"+	
					"<section>";										

				// If the connection is null or closed the row loop is skipped entirely, no row is
				// seen, and the watermark stays unchanged.
				conn2 = UniversalTableManager.getMovexConnection();		

				// Sprawdzam, czy połączenie z bazą jest otwarte
				if (conn2 != null && !conn2.isClosed()){

					try{
						Statement stat2 = conn2.createStatement();
						progress=0.1;

						taskLog.debug("Wykonuje zapytanie o dokumenty PZ: " + sZapytanie2);

						ResultSet rsWynik2 = stat2.executeQuery(sZapytanie2);	

						taskLog.debug("Wykonalem zapytanie: " + sZapytanie2);
						log.debug("Query executed");
						
						progress = 0.2;
						// cnt starts at 2, so the first row gives progress 1 - 1/2 = 0.5, the
						// second 1 - 1/3 ≈ 0.67 and the third 0.75; progress approaches 1 without
						// reaching it because the row count is not known in advance.
						int cnt = 2;
						
						while (rsWynik2.next()) {

							progress = 1 - 1.0 / cnt++;
							bCzyZapisacNowyWarunek = true;
							
							String sNumerPz = rsWynik2.getString("numerDokumentuPZ");
							String sNumerZamowienia = rsWynik2.getString("numerZamowienia");
							Long lNumerPozycji = 0L;
							String sNrPozZamowienia = "";
							
							try{
								// getLong returns 0 for SQL NULL; if reading the column throws,
								// the row continues with 0 as the line number and an empty string
								// for the index value.
								lNumerPozycji = rsWynik2.getLong("numerLinii");
								sNrPozZamowienia = String.valueOf(lNumerPozycji);
							}catch(Exception e){
		                		log.error(e.getMessage(), e);
							}
							
							// Trimmed, with every semicolon turned into a comma; this value goes
							// unchanged to the Numer WZ index, while the PDF shows Brak when it is
							// empty.
							String sDokumentTransportowy = rsWynik2.getString("dokumentTransportowy").trim();
							
							sDokumentTransportowy = sDokumentTransportowy.replaceAll(";", ",");
							Double dIloscSztuk = rsWynik2.getDouble("liczbaSztuk");
							String sJednostkaMiary = rsWynik2.getString("jednostkaMiary");
							String sOsobaPrzyjmujaca = rsWynik2.getString("osobaOdpowiedzialna").trim();
							
							String sDataUtworzenia = rsWynik2.getString("dataUtworzenia");							
							String sGodzinaUtworzenia = rsWynik2.getString("godzinaUtworzenia");
							String sDataPrzyjecia = rsWynik2.getString("dataTransakcji");
							
							String sNumerPrzedmiotu = rsWynik2.getString("numerPrzedmiotu").trim();
							String sNazwaPrzedmiotu = ReplaceMovexFonts(rsWynik2.getString("nazwaPrzedmiotu").trim());

							String sNumerDostawcy = rsWynik2.getString("numerDostawcy").trim();							
							String sNazwaDostawcy = ReplaceMovexFonts(rsWynik2.getString("nazwaDostawcy").trim());	

							Double dCenaJednostkowa = rsWynik2.getDouble("cenaJednostkowa");
							Double dWartoscPrzyjecia = rsWynik2.getDouble("wartoscPrzyjecia");
							Double dWagaPrzyjecia = rsWynik2.getDouble("wagaPrzyjecia");
							
							String sFSCinfo = rsWynik2.getString("FSCinfo");
							String sFullTimeWiersza = rsWynik2.getString("FullTime");
							
							// dataUtworzenia is expected as yyyyMMdd digits: the first four are
							// the year, the next two the month, the rest the day.
							String sRok = sDataUtworzenia.substring(0, 4);
							String sMiesiac = sDataUtworzenia.substring(4, 6);
							String sDzien = sDataUtworzenia.substring(6);
							String sGodzina = "";
							String sMinuta = "";
							String sSekunda = "";
							
							// Creation time is an HHmmss number that may lack a leading zero:
							// 93015 splits into 9, 30, 15 and 143015 into 14, 30, 15. Any other
							// length logs an error and leaves all three parts empty, so the result
							// is the date followed by a space and two colons.
							if(sGodzinaUtworzenia.length() == 5){
								sGodzina = sGodzinaUtworzenia.substring(0, 1);
								sMinuta = sGodzinaUtworzenia.substring(1, 3);
								sSekunda = sGodzinaUtworzenia.substring(3);
							}
							else if(sGodzinaUtworzenia.length() == 6){
								sGodzina = sGodzinaUtworzenia.substring(0, 2);
								sMinuta = sGodzinaUtworzenia.substring(2, 4);
								sSekunda = sGodzinaUtworzenia.substring(4);
							}
							else{
								log.error("Niepoprawna wartość zmiennej godzinaUtworzenia: " + sGodzinaUtworzenia +";");
							}
							
							sDataUtworzenia = sRok + "-" + sMiesiac + "-" + sDzien + " " + sGodzina +":" + sMinuta+ ":" + sSekunda;

							// The receipt date gets the same yyyyMMdd split but no time part; null
							// or shorter than six characters becomes an empty string for both the
							// PDF and the Data przyjęcia index.
							if(sDataPrzyjecia != null && sDataPrzyjecia.length() >= 6){
								sRok = sDataPrzyjecia.substring(0, 4);
								sMiesiac = sDataPrzyjecia.substring(4, 6);
								sDzien = sDataPrzyjecia.substring(6);
								sDataPrzyjecia = sRok + "-" + sMiesiac + "-" + sDzien;
							}
							else{
								sDataPrzyjecia = "";
								log.warn("DataPrzyjecia is empty:"+ sDataPrzyjecia);
							}							
							
							// Values for the PDF only. The archive indexes are filled separately
							// from the local variables, so the two can differ: the person is shown
							// here through Tools.GetRealUserName but indexed by the raw value.
							HashMap<String, Object> hmPomocnicza = new HashMap <String, Object>();
							
							hmPomocnicza.put("numerPz", sNumerPz);
							hmPomocnicza.put("numerZamowienia", sNumerZamowienia);
							hmPomocnicza.put("numerPozycji", lNumerPozycji);
							
							hmPomocnicza.put("dataUtworzenia", sDataUtworzenia);
							hmPomocnicza.put("dataPrzyjecia", sDataPrzyjecia);
							
							if(sDokumentTransportowy.equals("")){
								hmPomocnicza.put("dokumentTransportowy", "Brak");	
							}
							else{
								hmPomocnicza.put("dokumentTransportowy", sDokumentTransportowy);
							}
							
							hmPomocnicza.put("iloscSztuk", dIloscSztuk);
							hmPomocnicza.put("jednostkaMiary", sJednostkaMiary);
							hmPomocnicza.put("osobaPrzyjmujaca", Tools.GetRealUserName(sOsobaPrzyjmujaca));
							
							hmPomocnicza.put("numerPrzedmiotu", sNumerPrzedmiotu);
							hmPomocnicza.put("nazwaPrzedmiotu", sNazwaPrzedmiotu);
							
							hmPomocnicza.put("numerDostawcy", sNumerDostawcy);
							hmPomocnicza.put("nazwaDostawcy", sNazwaDostawcy);
							
							hmPomocnicza.put("cenaJednostkowa", dCenaJednostkowa);
							hmPomocnicza.put("wartoscPrzyjecia", dWartoscPrzyjecia);
							hmPomocnicza.put("wagaPrzyjecia", dWagaPrzyjecia);
							
							hmPomocnicza.put("FSCinfo", sFSCinfo);
							
							// The parser resolves the mapa. prefix in the schema against this
							// outer map, so the key must stay "mapa".
							Map<String, Map<String, Object>> dataSourcesMap = new HashMap<String, Map<String, Object>>();
							
							dataSourcesMap.put("mapa", hmPomocnicza);
							
							try {
								ReportParser reportParser = new ReportParser();
								ReportParsedData reportParsedData = reportParser.parsePdfSchema(dataSourcesMap, pdfSchema);
								DocumentDefinition definition = new DocumentDefinition();
								definition.setDocumentClassId(documentClass.getId());
								definition.setDescription(documentClass.getDescription() +" - Plik *.pdf utworzony automatycznie.");
								// Every generated document is recorded under the fixed user name
								// admin.
								definition.setUserName("admin");	
								
								ReportGenerator reportGenerator = new ReportGenerator();
								// The PDF is written to a file with a random eight-character
								// alphanumeric name in the WorkingDirectory directory, giving each
								// row its own file, and then read back as the document's input
								// stream.
								String sTempDir = Shark.getInstance().getProperties().getProperty("WorkingDirectory");
								
							    String name =  String.format("%s.%s", RandomStringUtils.randomAlphanumeric(8),"pdf") ;
							    
							    String pathname = sTempDir + "/" + name;
		
								File tmpFile = new File(pathname);	
								InputStream is = null;
								
								try {
									reportGenerator.createRaport(reportParsedData, new FileOutputStream(tmpFile.getAbsolutePath()));
				
									is = new FileInputStream(tmpFile.getAbsolutePath());
									definition.setInputStream(is);
									
									// Saving Indexes
									DocumentClassIndex indeks;
									// Index values are keyed by index id and chosen by exact index
									// name. A class index whose name is not listed only produces a
									// warning and is left out; Status, Typ dokumentu and Kategoria
									// get fixed values, and Numer faktury and Id dokumentu get
									// empty strings.
									Set<DocumentClassIndex> documentClassIndices = documentClass.getIndexes();
									Map<Long, Object> hmDocClassIndecies = new HashMap<Long, Object>();
									
									DocumentService documentService = ServiceFactory.getDocumentService();
									
									// With no indexes the error is logged but the document is
									// still added, with an empty index map.
									if(documentClassIndices != null && documentClassIndices.size() > 0){
										Iterator<DocumentClassIndex> indeksIter = documentClassIndices.iterator();									
										// dla kazdego indeksu
										while (indeksIter.hasNext()){
	
										indeks = indeksIter.next();
		
										//Mapuje indeksy
										if (indeks.getName().equals("Nr PZ"))
											hmDocClassIndecies.put(indeks.getId(), sNumerPz);
		
										else if (indeks.getName().equals("Nr dokumentu PZ"))
											hmDocClassIndecies.put(indeks.getId(), sNumerPz);
		
										else if (indeks.getName().equals("Numer zamówienia"))
											hmDocClassIndecies.put(indeks.getId(), sNumerZamowienia);
		
										else if (indeks.getName().equals("Nr pozycji zamówienia"))
											hmDocClassIndecies.put(indeks.getId(), sNrPozZamowienia);
		
										else if (indeks.getName().equals("Data wydruku"))
											hmDocClassIndecies.put(indeks.getId(), sDataUtworzenia);
		
										else if (indeks.getName().equals("Data przyjęcia"))
											hmDocClassIndecies.put(indeks.getId(), sDataPrzyjecia);
		
										else if (indeks.getName().equals("Numer WZ"))
											hmDocClassIndecies.put(indeks.getId(), sDokumentTransportowy);
		
										else if (indeks.getName().equals("Ilość"))
											hmDocClassIndecies.put(indeks.getId(), dIloscSztuk.toString());
		
										else if (indeks.getName().equals("Jednostka"))
											hmDocClassIndecies.put(indeks.getId(), sJednostkaMiary);
		
										// W tym miejscu zapis po loginie
										else if(indeks.getName().equals("Osoba odpowiedzialna"))
											hmDocClassIndecies.put(indeks.getId(), sOsobaPrzyjmujaca);
		
										// W tym miejscu zapis po loginie
										else if(indeks.getName().equals("Nazwa użytkownika"))
											hmDocClassIndecies.put(indeks.getId(), sOsobaPrzyjmujaca);
		
										else if(indeks.getName().equals("Nr przedmiotu"))
											hmDocClassIndecies.put(indeks.getId(), sNumerPrzedmiotu);
		
										else if(indeks.getName().equals("Opis przedmiotu"))
											hmDocClassIndecies.put(indeks.getId(), sNazwaPrzedmiotu);
		
										else if(indeks.getName().equals("Numer dostawcy"))
											hmDocClassIndecies.put(indeks.getId(), sNumerDostawcy);
									
										else if(indeks.getName().equals("Cena jednostkowa"))
											hmDocClassIndecies.put(indeks.getId(), dCenaJednostkowa);
										
										else if(indeks.getName().equals("Kwota"))
											hmDocClassIndecies.put(indeks.getId(), dWartoscPrzyjecia);
										
										else if(indeks.getName().equals("Waga przyjęcia"))
											hmDocClassIndecies.put(indeks.getId(), dWagaPrzyjecia);
		
										else if(indeks.getName().equals("Status"))
											hmDocClassIndecies.put(indeks.getId(), "Niepodłączona");
		
										else if(indeks.getName().equals("Typ dokumentu"))
											hmDocClassIndecies.put(indeks.getId(), "PPS308PF");
		
										else if(indeks.getName().equals("Kategoria"))
											hmDocClassIndecies.put(indeks.getId(), "P");
		
										else if(indeks.getName().equals("Numer faktury"))
											hmDocClassIndecies.put(indeks.getId(), "");
		
										else if(indeks.getName().equals("Id dokumentu"))
											hmDocClassIndecies.put(indeks.getId(), "");
										
										else
											log.warn("Uwaga: Niezgodności nazw indeksów między archiwum dokumentów a plikiem klasy.:" + indeks.getName());	
										
										}							
									} else {
										log.error("Błąd wczytania indesków do synchronizacji.");
									}	
									
									// Every document gets the same file name; the random temporary
									// name never reaches the archive.
									definition.setFileName("dokument_pz.pdf");
									definition.setIndexes(hmDocClassIndecies);

									WfDocument document = documentService.addDocument(definition);
									log.debug("Dokument " + document.getFile().getFileName() + " zostal dodany do archiwum, id dokumentu: " + document.getFile().getId());
									// The watermark advances only after addDocument succeeds, so
									// after a failure it holds the FullTime of the last row
									// actually archived.
									sNewFullTime = sFullTimeWiersza;
	
								} finally {
		                            // Runs whether or not archiving succeeded: closes the read
		                            // stream, then deletes the temporary file, falling back to
		                            // deletion at JVM exit when delete returns false.
		                            String absoluteFilePath = tmpFile.getAbsolutePath();
		
		                            if (is != null) {
		                                is.close();
		                            }
		                                                        
		                            boolean b = tmpFile.delete();
		                            if (b) {
		                                log.debug("File " + absoluteFilePath + " deleted successful");
		                            }
		                            else
		                            {
			                            log.warn("Failed to delete file " + absoluteFilePath);
			                            tmpFile.deleteOnExit();
		                            }
		                        }

							}
							catch(Exception e)
							{	
		                		log.error(e.getMessage(), e);
		                		// Any failure in rendering or archiving stops processing the
		                		// remaining rows of this result set; the watermark saved below
		                		// reflects only rows archived before it.
		                		break;
							}
						}
						// Under JDBC, closing the statement also closes its result set.
						stat2.close();
					}
					catch(SQLException e)
					{
	            		log.error(e.getMessage(), e);
					}
				}
				// If rows were read but the first one failed, sNewFullTime still equals the
				// original watermark, so saving it leaves the stored value unchanged.
				if(bCzyZapisacNowyWarunek)
				{
					dbManagement.saveProcessData("obieg_faktur", "pobPZZMovex", "lastFullTime", sNewFullTime);		
					log.debug("Zapisano do bazy datę ostatniego dokumentu:" + sNewFullTime);
				}
			}
			else{
				log.debug("Nie można wykonać zadania, gdyż zadanie importowania PZ jest w trakcie działania");
				// When the flag is held, this run waits 600000 ms, ten minutes, before finishing;
				// the flag is not reset because bPobranoBlokade is still false.
				Thread.sleep(600000L);
			}
		}
		catch(Exception e)
		{
    		log.error(e.getMessage(), e);
		}
		finally{
            try {
            	// Clearing the flag has its own try, so a failure here is logged and the
            	// connection is still released below.
            	if (bPobranoBlokade) {
            		dbManagement.saveProcessData("obieg_faktur", "pobPZZMovex", "przetwarzanieAutomatycznePzMSSQL", "0");
                	log.debug("Zmieniono w bazie status przetwarzania zadania na 0.");
            	}
            } catch (Exception e) {
        		log.error(e.getMessage(), e);
            }	
	        UniversalTableManager.disconnect(conn2);
		}
		
		log.debug("******************* automaticProcess  finished ********************");
		taskLog.info("******************* automaticProcess  finished ********************");
		
	}
	
    /**
     * Returns the last progress value written by either task of this instance.
     */
    @Override
    public Double getProgress() {
        return progress;
    }	
    
 	    /**
 	     * Runs two configured status-update queries on the connection from
 	     * DBManagement.ConnectToDB. It is guarded by its own process-data flag, separate from the
 	     * import flag, so it does not wait for an import. The first query takes sOkresSprawdzania
 	     * and the second sOkresUsuniecia as the number of months back for the cut-off date; both
 	     * get the same three state names. An empty or NULL period skips that query only.
 	     * Exceptions are logged, and the flag is reset in finally when this run set it.
 	     */
 	    @AdvancedTask(name = "Aktualizacja statusu dokumentów PZ", description="Aktualizacja statusu dokumentów PZ w oparciu o dane z Movex",
			      cancelable = false, translator = AdvancedTask.Translator.I18N)
    public void changeStateForDeletedPZ(@TaskParam(name = "sKlasa", description = "Klasa dokumentów w elektornicznym w której sprawdzany jest status") 
	   String sKlasa,
	   @TaskParam(name = "Sprawdzany Status", description = "Zmieniany i sprawdzany status") 
	   String sOldState,
	   @TaskParam(name = "Status dla usuniętych", description = "Ustawiany nowy status dla usuniętych") 
	   String sDeleteState,
	   @TaskParam(name = "Status dla nieaktywnych", description = "Ustawiany nowy status dla nieaktywnych") 
	   String sDeactiveState,
	   @TaskParam(name = "OkresNieaktualnosci", description = "Okres po którym wszystkie dokumenty PZ dostają status Usunięte. Gdy puste lub NULL pomijanie zmiany statusu.") 
	   String sOkresSprawdzania,
	   @TaskParam(name = "Okresusuniecia", description = "Okres po którym wszystkie dokumenty PZ dostają status Nieaktualne.Gdy puste lub NULL pomijanie zmiany statusu.") 
	   String sOkresUsuniecia) throws ClassNotFoundException {

	log.debug("******************* changeStateForDeletedPZ ********************");
	taskLog.info("******************* changeStateForDeletedPZ ********************");

	Connection conn2 = null;
	boolean bPobranoBlokade = false;

	DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
	//Sprawdzam czy w system jest ustawionka klasa dokumentow
	DocumentClass documentClass = documentClassService.getDocumentClass(sKlasa,new String[]{"indexes"});
	DBManagement dbManagement = new DBManagement();
	
	if(documentClass == null)
	{
		log.error("Nie udalo sie pobrac informacji o klasie dokumentow: " + sKlasa);
		taskLog.error("Nie udalo sie pobrac informacji o klasie dokumentow: " + sKlasa);
        return;
	}

	try {

		Long lPrzetwarzanie = new Long(0);
		// Flag handling mirrors automaticProcess: a blank flag or 0 lets this run take the lock,
		// and any other value skips the work.
		String sPrzetwarzanie = dbManagement.GetProcessData("obieg_faktur", "aktualizacjaPZMovex", "changeStateForDeletedPZ");
		taskLog.info("Zapytanie sprawdzajace status zadania zakonczone poprawnie");

		if(StringUtils.isNotBlank(sPrzetwarzanie))
		{
			lPrzetwarzanie = Long.valueOf(sPrzetwarzanie);
		}
		else
		{
			log.debug("Nie znaleziono informacji o aktualnym stanie przetwarzania zadania.");
			dbManagement.saveProcessData("obieg_faktur", "aktualizacjaPZMovex", "changeStateForDeletedPZ", "1");
			taskLog.debug("Zmieniono w bazie status przetwarzania zadania na 1.");
			log.debug("Zmieniono w bazie status przetwarzania zadania na 1.");
		}

		//Sprawdzam jeszcze raz, czy aktualnie nie jest przetwarzane  zadanie
		if(lPrzetwarzanie == 0)
		{
			dbManagement.saveProcessData("obieg_faktur", "aktualizacjaPZMovex", "changeStateForDeletedPZ", "1");
			taskLog.debug("Zmieniono w bazie status przetwarzania zadania na 1.");
			log.debug("Zmieniono w bazie status przetwarzania zadania na 1.");

			bPobranoBlokade = true;
			conn2 = DBManagement.ConnectToDB();	
			
			String query = Shark.getInstance().getProperties().getProperty("P0008.ZapytanieAktualizacjiPz").replaceAll("[\"]", "");		
			// The queries run in order on one connection; if the first throws, for example on a
			// non-numeric period, the second is skipped because control jumps to the catch below.
			executeUpdateOnDB(conn2, sOkresSprawdzania, query, sOldState, sDeleteState, sDeactiveState);
			
			query = Shark.getInstance().getProperties().getProperty("P0008.ZapytanieDeazkulaizacjaPz").replaceAll("[\"]", "");			
			executeUpdateOnDB(conn2, sOkresUsuniecia, query, sOldState, sDeleteState, sDeactiveState);

		}
		else
		{
			// Unlike automaticProcess, a busy flag only logs a warning and does not wait.
			log.warn("Nie można wykonać zadania, gdyż zadanie importowania PZ jest w trakcie działania");
			taskLog.warn("Nie można wykonać zadania, gdyż zadanie importowania PZ jest w trakcie działania");
		}
	}
	catch(Exception e)
	{
		log.error(e.getMessage(), e);
	}
	finally{
		// The connection is closed before the flag is reset, each in its own try, so one failure
		// does not prevent the other.
		try {
			if (conn2 != null) {
				DBManagement.CloseConnection(conn2);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
        try {
        	if (bPobranoBlokade) {
        		dbManagement.saveProcessData("obieg_faktur", "aktualizacjaPZMovex", "changeStateForDeletedPZ", "0");
            	log.debug("Zmieniono w bazie status przetwarzania zadania na 0.");
        	}
        } catch (Exception e) {
    		log.error(e.getMessage(), e);
        }	
	}
	
	taskLog.info("******************* changeStateForDeletedPZ finished********************");
	log.info("******************* changeStateForDeletedPZ finished********************");
	
}    
    
	/**
	 * Fills the placeholders of one query and executes it when the period is set. The period is a
	 * whole number of months: the cut-off is now minus that many months, inserted as yyyy-MM-dd
	 * for $(CHECKDATE) and as yyyyMMdd for $(CHECKSHORTDATE). The state names replace $(OLDSTATE),
	 * $(DELETESTATE) and $(DEACTIVESTATE). A non-numeric period throws NumberFormatException to
	 * the caller; SQL errors are logged here and not thrown.
	 */
	public void executeUpdateOnDB(Connection conn2, String sOkresSprawdzania, 
			   String query,
			   String sOldState,
			   String sStateToDelete,
			   String sStateToDeactive) throws Exception
	{
		String sReplace;
		String pattern = "yyyy-MM-dd";
		
		// True only for a non-empty value other than NULL in any letter case: once isEmpty is
		// ruled out, the !isNotEmpty term is always false, so only the NULL comparison decides.
		if(!StringUtils.isEmpty(sOkresSprawdzania) && (!StringUtils.isNotEmpty(sOkresSprawdzania) || sOkresSprawdzania.compareToIgnoreCase("NULL") != 0))
		{
			Integer checkTimeInMonth = new Integer(sOkresSprawdzania);
			// LocalDateTime.now uses the default time zone; a period of 0 makes the cut-off today.
			String sCheckDate =	LocalDateTime.now().minusMonths(checkTimeInMonth).toString(DateTimeFormat.forPattern(pattern));				
			
			final String org1 = "(\\$\\(CHECKDATE\\))";
			final String org2 = "(\\$\\(CHECKSHORTDATE\\))";
			final String org3 = "(\\$\\(OLDSTATE\\))";
			final String org4 = "(\\$\\(DELETESTATE\\))";
			final String org5 = "(\\$\\(DEACTIVESTATE\\))";
			
			String sZapytanie2 = query;
			log.debug("Query: " + sZapytanie2);
			
			sZapytanie2 = sZapytanie2.replaceAll(org1, sCheckDate);
			
			// Removing the dashes turns yyyy-MM-dd into yyyyMMdd for the short-date token.
			sReplace = sCheckDate.replaceAll("(-)", "");				
			sZapytanie2 = sZapytanie2.replaceAll(org2, sReplace);
			// replaceAll treats each state name as replacement text, so a $ or backslash in a
			// state name is interpreted rather than inserted literally.
			sZapytanie2 = sZapytanie2.replaceAll(org3, sOldState);
			sZapytanie2 = sZapytanie2.replaceAll(org4, sStateToDelete);
			sZapytanie2 = sZapytanie2.replaceAll(org5, sStateToDeactive);				

			log.debug("Query after replaceing: " + sZapytanie2);					

			// With a null or closed connection the query is silently not run.
			if (conn2 != null && !conn2.isClosed()){

				try{
					Statement stat2 = conn2.createStatement();
					// Progress is added to, not set: two successful queries add 0.8 in total to
					// whatever value progress held.
					progress+=0.2;

					taskLog.debug("Wykonuje zapytanie zmieniające status dokumentów PZ: " + sZapytanie2);

					// execute returns true only when the first result is a result set;
					// getUpdateCount then gives -1, so the logged count means rows changed only
					// for update statements.
					boolean bResult = stat2.execute(sZapytanie2);

					taskLog.debug("Wynik wykonania: " + bResult);

					//liczba zaktualizowanych wierszy
					int updateCount = stat2.getUpdateCount();
					log.debug("Query executed and updated rows:" + updateCount);
					taskLog.info("Zapytanie zaktualizowało następującą licznę wierszy: " + updateCount);
					progress += 0.2;
					
					stat2.close();
				}
				catch(Exception e)
				{	
            		log.error(e.getMessage(), e);
				}
			}
		}
		else
		{
			log.warn("Okres sprawdzana dokumentów PZ jest pusty. Pomijam przetwarzanie.");
			taskLog.warn("Okres sprawdzana dokumentów PZ jest pusty. Pomijam przetwarzanie.");
		}						
	}	    

	
	/**
	 * Returns its argument unchanged; the import passes trimmed item and supplier names through it
	 * before they reach the PDF and the indexes.
	 */
	public static String ReplaceMovexFonts(String sInputString) {	        
	    return sInputString;
	}
	
	/**
	 * Rounds to the given number of decimal places by scaling with a power of ten, rounding to a
	 * long and scaling back: round(1.26, 1) gives 12.6, then 13, then 1.3. Halves round toward
	 * positive infinity, as with Math.round. Negative places throw IllegalArgumentException.
	 */
	public static double round(double value, int places) {		
		if (places < 0) throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}
}
