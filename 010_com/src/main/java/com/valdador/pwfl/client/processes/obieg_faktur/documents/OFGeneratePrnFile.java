/*
 * Appends fixed-width lines to a numbered PRN file for a workflow activity. It does nothing if the
 * activity's "nie_do_prn" value is non-empty, or if every account in "konta_obieg" is a PZ or XXXX
 * entry. First it chooses the file and its nine-digit run number from the seq_prn sequence and
 * settles the booking date. Then it runs a query taken from the properties over an ODBC
 * connection, with the journal number bound to it. It writes one I1 or I2 line per result row,
 * then one I3 line per account whose code starts with four digits. The I3 lines reuse the last
 * row's values. The static helpers pad or cut fields to fixed widths and prorate the quantity.
 */
package com.valdador.pwfl.client.processes.obieg_faktur.documents;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class OFGeneratePrnFile {

	private static Logger log = Logger.getLogger(OFGeneratePrnFile.class);

	/**
	 * Reads all of its input from the activity context map and the shared properties, and appends
	 * to the PRN file. Any exception from the query, the writer or the amount parsing reaches the
	 * caller after the statement, connection and writers are closed.
	 */
	@SuppressWarnings("deprecation")
	public static void execute (AppParameter processId, AppParameter activityId) throws Exception {
		log.info("OFGeneratePrnFile invoked");
		String sProcessId = (String) processId.the_value; 
		String sActivityId = (String) activityId.the_value; 

		String sAccounts;
		String sAnalityka6;
		String sBookDate;
		String sDBPassword;
		String sDBUserName;
		String sDNSName;
		String sDate;
		String sKsiegowosc2;
		String sOdpowiedzialny;
		String sOpisPozycji;
		String sQuery;
		String sUserDirectory;

		ActivityService activityService = ServiceFactory.getActivityService();
		Map<String,Object> activityContextMap = activityService.getActivityContext(sProcessId, sActivityId);

		// Any non-empty value counts as checked, whatever its text.
		String withoutPrn = (String) activityContextMap.get("nie_do_prn");
		if (withoutPrn!=null && !withoutPrn.isEmpty()) {
			log.info("Checkbox <Nie do prn> is checked - system will not add new lines to PRN file");
		} else {
			log.debug("Pole 'nie_do_prn' jest odznaczone.");

			sAccounts = (String) activityContextMap.get("konta_obieg");
			// The limit of -1 keeps trailing empty entries, so the account list keeps its
			// positions. Index i of every other per-account list is read against this list later.
			String asAccounts[] = sAccounts.split(";",-1);
			// An empty "konta_obieg" still gives one empty entry, and that entry counts as valid,
			// so the PRN path runs.
			boolean bValidAccount = containsNumericAccounts(asAccounts);

			if(bValidAccount)
			{
				// Double quotes are stripped from each property value, so quoted values in the
				// properties still work as a path, DSN or credential.
				sUserDirectory = (Shark.getInstance().getProperties().getProperty("P0008.UserDirectory")).replaceAll("[\"]","");
				sDNSName = (Shark.getInstance().getProperties().getProperty("P0008.DNSName")).replaceAll("[\"]","");
				sDBUserName = (Shark.getInstance().getProperties().getProperty("P0008.DBUserName")).replaceAll("[\"]","");
				sDBPassword = (Shark.getInstance().getProperties().getProperty("P0008.DBPassword")).replaceAll("[\"]","");

				String DATABASE_URL = "jdbc:odbc:" + sDNSName;
				
				String numerPrzebiegu = "";
				Long lRet = getCurrentSequenceValue("seq_prn");
				log.info("Current sequence value: "+lRet);
				// The file name is the user directory plus "a", the current sequence value and
				// ".prn". For example, value 41 gives "a41.prn". The directory property must
				// therefore end with a separator.
				File file = new File(sUserDirectory + "a" + String.valueOf(lRet) + ".prn");
				DecimalFormat df = new DecimalFormat("000000000");
				// If the current run's file exists, lines are appended to it under the same run
				// number, and 41 gives "000000041". Otherwise the sequence is advanced and a new
				// file is named after the new value.
				if(file.isFile())
				{
					log.info("File "+file.getAbsolutePath()+" exist");
					numerPrzebiegu = df.format(lRet);
				}
				else
				{
					log.info("File "+file.getAbsolutePath()+" do not exist");
					long lNr = SequenceUtils.nextValue("seq_prn");
					numerPrzebiegu = df.format(lNr);
					file = new File(sUserDirectory + "a" + String.valueOf(lNr) + ".prn");
					log.info("System will create a new PRN file: "+file.getAbsolutePath());
				}

				String nrDziennika = (String) activityContextMap.get("nr_dziennika");
				String zaklad = (String) activityContextMap.get("zaklad");
				String wydzial = (String) activityContextMap.get("dzial");
				String iarProject = (String) activityContextMap.get("iar_project");
				String czastkowaKwotaNetto = (String) activityContextMap.get("a_kwota_netto");
				String ilosc = (String) activityContextMap.get("ilosc");
				String jednostkaMiary = (String) activityContextMap.get("jednostka_miary");
				// String.valueOf turns a missing value into "null". That text later fails to
				// parse, so the quantity field is left blank.
				String kwotaNetto = String.valueOf(activityContextMap.get("kwota_netto"));
				sAnalityka6 = (String) activityContextMap.get("ksiegowosc1");
				sKsiegowosc2 = (String) activityContextMap.get("ksiegowosc2");

				sOdpowiedzialny = (String) activityContextMap.get("osoba_odpowiedzialna");
				sOdpowiedzialny = sOdpowiedzialny.replace("examplecorp/","");
				sOdpowiedzialny = sOdpowiedzialny.replace("examplecorpgroup/","");
				sOdpowiedzialny = sOdpowiedzialny.toUpperCase();

				
				String opis = (String) activityContextMap.get("opis");
				log.debug("Opis: "+opis);
				sOpisPozycji = (String) activityContextMap.get("opis_pozycji");
				log.debug("Opis pozycji: "+sOpisPozycji);
				boolean oldOpis = false;
				String[] opisTab = null;
				// The old single description is used only when "opis" has text and "opis_pozycji"
				// is null or empty. In every other case, "opis_pozycji" is split per account.
				if (opis != null && (opis.compareTo("") != 0) && (sOpisPozycji == null || sOpisPozycji.compareTo("")==(long)0)) {
					oldOpis = true;
					log.debug("Stary opis");
				}
				else {
					opis = sOpisPozycji;
					opisTab = opis.split(";",-1);
				}

				// The split at 125 is already done, so only the old single description ends up
				// lower-cased. Per-account descriptions keep their case.
				opis = opis.toLowerCase();

				String[] zakladTab = zaklad.split(";",-1);
				String[] wydzialTab = wydzial.split(";",-1);
				String[] iarProjectTab = iarProject.split(";",-1);
				String[] sKsiegowosc2Tab = sKsiegowosc2.split(";",-1);
				String[] sAnalityka6Tab = sAnalityka6.split(";",-1);

				// Each plant value is cut to its first three characters. Shorter values stay as
				// they are. The I3 line later writes it only if exactly three digits remain.
				for (int w=0; w<zakladTab.length; w++) {
					if (zakladTab[w].length() >= 3) {
						log.info("Zaklad before: "+zakladTab[w]);
					    zakladTab[w] = zakladTab[w].substring(0, 3);
						log.info("Zaklad after: "+zakladTab[w]);
					}
				}

				// Department values of two or more characters are cut to at most six characters,
				// then cut again at the first space after position 0. For example, "1234 Sales"
				// becomes "1234 S" and then "1234".
				for (int w=0; w<wydzialTab.length; w++) {
					if (wydzialTab[w].length() >= 2) {
						log.info("Wydzial before: "+wydzialTab[w]);
					    wydzialTab[w] = wydzialTab[w].substring(0, Math.min(6, wydzialTab[w].length()));
					    if (wydzialTab[w].indexOf(" ") > 0)
					    	wydzialTab[w] = wydzialTab[w].substring(0, wydzialTab[w].indexOf(" "));
						log.info("Wydzial after: "+wydzialTab[w]);
					}
				}
					
				// Unlike the other lists, this split has no -1 limit, so trailing empty amounts
				// are dropped. Spaces are removed so that "1 250,00" can be parsed later.
				String[] czastkowaTab = czastkowaKwotaNetto.split(";");
				for (int w=0; w<czastkowaTab.length; w++) {
					log.info("Czastkowa before: "+czastkowaTab[w]);
				    czastkowaTab[w] = czastkowaTab[w].replaceAll(" ", "");
					log.info("Czastkowa after: "+czastkowaTab[w]);
				}

				sBookDate = (String) activityContextMap.get("data_ksiegowania");
				log.info("activity BookDate:"+sBookDate);
				// A non-empty date in the newest row of the date table replaces the activity's own
				// booking date. The activity's date is kept only when the table has no such row.
				sQuery = "select TOP 1 id, data_ksiegowania from pm_idx_pr_ust_daty where data_ksiegowania != '' order by id desc";
				log.info(String.format("Query - find global book date: %s", sQuery));
				SQLFinder finder = FinderFactory.getSQLFinder();
				SQLBuilder builder = new SQLBuilder(sQuery);
				builder.addScalar("data_ksiegowania", StandardBasicTypes.STRING);				
				List<Map<String, Object>> data = finder.find(builder);
				log.info("itarate db:"+data.size());
				// only the first (newest) row is taken
				Iterator iterator = data.iterator();
				if (iterator.hasNext()) {
					Map<String, Object> map = (Map<String, Object>) iterator.next();
					sBookDate = (String)map.get("data_ksiegowania");
				}
				log.info("database BookDate:"+sBookDate);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				sDate = sdf.format(new Date());
				// An empty date becomes today. Otherwise dashes and slashes are removed, and a
				// date later than today is replaced by today. The check is a string comparison,
				// which matches date order only because both strings are in yyyyMMdd form. The
				// eight-character date keeps the fixed-width lines aligned.
				if (sBookDate.equalsIgnoreCase(""))
					sBookDate = sDate;
				else {
					sBookDate = sBookDate.replaceAll("-", "").replaceAll("/", "");
					if(sDate.compareToIgnoreCase(sBookDate)<0)
						sBookDate = sDate;
				}
				log.info("final BookDate:"+sBookDate);

				sQuery = (Shark.getInstance().getProperties().getProperty("P0008.Zapytanie"));
				sQuery = sQuery.replaceAll("[\"]","");
				// The placeholders are counted before they are replaced. Each "<nr dowodu>",
				// quoted or not, becomes one "?", and each of them is bound to the journal number
				// at 209.
				int nrDziennikaParams = countOccurrences(sQuery, "<nr dowodu>");
				sQuery = sQuery.replace("'<nr dowodu>'", "?").replace("<nr dowodu>", "?");

				FileWriter fw = null;
				BufferedWriter bw=null;

				Connection con = null;
				PreparedStatement st = null;
				ResultSet rs = null;
				try {
					String DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
					// The JDBC-ODBC bridge driver is loaded by name, so the connection URL
					// resolves through the configured ODBC data source.
					Class.forName(DRIVER_NAME);
					con = DriverManager.getConnection(DATABASE_URL, sDBUserName, sDBPassword);
					log.info("Connected to Movex database");

					if (!con.isClosed()) {
						st = null;
						st = con.prepareStatement(sQuery);
						for (int p = 1; p <= nrDziennikaParams; p++) {
							st.setString(p, nrDziennika);
						}

						// These variables are declared outside the row loop on purpose. After the
						// loop they hold the last row's values, and the I3 lines reuse them. With
						// no rows, the I3 lines get empty strings in those fields.
						String EGVSER="", EGFEID="", EGFNCN="", EGVDSC="", EGAIT3="", EGAIT4="", EGAIT5="", EGAIT6="", EGCUCD="", EGCRTP="", EGARAT="", EGACDT="", EGBSCD="", EGFTCO="";
						String EPIVDT="", EPDUDT="", EPSUNO="", EPSPYN="", EPSINO="";
						String EGAIT1="";
						String EGVONO="", EGAIT2="", EGAIT7="", EGCUAM="", EGDBCR="", EPRECO="", EPREDE="" ;

						log.info("Querry - get data from Movex: "+sQuery);
						rs = st.executeQuery();

						// The writer opens in append mode, so an existing run file keeps its
						// earlier lines and a missing one is created.
						fw = new FileWriter(file,true);
						bw = new BufferedWriter(fw);

						while (rs.next()) {
							EGVSER = rs.getString("EGVSER").trim();
							EGFEID = rs.getString("EGFEID").trim();
							EGFNCN = rs.getString("EGFNCN").trim();
							EGVONO = rs.getString("EGVONO").trim();
							EGVDSC = rs.getString("EGVDSC").trim();
							EGAIT1 = rs.getString("EGAIT1").trim();
							EGAIT2 = rs.getString("EGAIT2").trim();
							EGAIT3 = rs.getString("EGAIT3").trim();
							EGAIT4 = rs.getString("EGAIT4").trim();
							EGAIT5 = rs.getString("EGAIT5").trim();
							EGAIT6 = rs.getString("EGAIT6").trim();
							EGAIT7 = rs.getString("EGAIT7").trim();
							EGCUCD = rs.getString("EGCUCD").trim();
							EGCRTP = rs.getString("EGCRTP").trim();
							EGARAT = rs.getString("EGARAT").trim();
							EGCUAM = rs.getString("EGCUAM").trim();
							EGDBCR = rs.getString("EGDBCR").trim();
							EGACDT = rs.getString("EGACDT").trim();
							EGBSCD = rs.getString("EGBSCD").trim();
							EGFTCO = rs.getString("EGFTCO").trim();
							EPRECO = rs.getString("EPRECO").trim();
							EPREDE = rs.getString("EPREDE").trim();
							EPIVDT = rs.getString("EPIVDT").trim();
							EPDUDT = rs.getString("EPDUDT").trim();
							EPSUNO = rs.getString("EPSUNO").trim();
							EPSPYN = rs.getString("EPSPYN").trim();
							EPSINO = rs.getString("EPSINO").trim();

							//WRITE to prn I1 / I2
							if (EGAIT1.equalsIgnoreCase("2119") || EGAIT1.equalsIgnoreCase("249100"))
								bw.append("I2"+numerPrzebiegu);
							else
								bw.append("I1"+numerPrzebiegu);

							// Each width here matches the I3 layout field for field, so both
							// record types keep the same column positions. Fields of type "N" are
							// right-aligned and all others are left-aligned.
							bw.append(setString(nrDziennika, 8,"N"));
							bw.append(setString(EGVSER, 3));
							bw.append(setString(EGFEID, 4));
							bw.append(setString(EGFNCN, 3));
							bw.append(setString(EGVONO, 8,"N"));
							bw.append(setString(EGVDSC, 7));
							bw.append(setString(EGAIT1, 8));
							bw.append(setString(EGAIT2, 8));
							bw.append(setString(EGAIT3, 8));
							bw.append(setString(EGAIT4, 8));
							bw.append(setString(EGAIT5, 8));
							bw.append(setString(EGAIT6, 8));
							bw.append(setString(EGAIT7, 8));
							bw.append(setString(EGCUCD, 3));
							bw.append(setString(EGCRTP, 8,"N"));
							bw.append(setString(EGARAT, 10,"N"));
							bw.append(setString(EGCUAM, 15,"N"));
							bw.append(setString(EGDBCR, 1));
							bw.append(sBookDate);
							bw.append(setString(EPRECO, 1));
							bw.append(setString(EPREDE, 8));
							bw.append(setString(EGBSCD, 2));
							bw.append(setString(EGFTCO, 2));
							bw.append(setString(EPIVDT, 8));
							bw.append(setString(EPDUDT, 8));
							bw.append(setString(EPSUNO, 10));
							bw.append(setString(EPSPYN, 10));
							bw.append(setString(EPSINO, 24));
							bw.append("APS110");
							bw.append("1");
							bw.append(setString("",17));
							bw.append(setString("",3));
							bw.append(setString("",40));
							bw.newLine();


						} //end while i1

						// The account list is rewritten in place to the code before " - ". Only
						// codes whose first four characters are digits get an I3 line. zakladTab,
						// sKsiegowosc2Tab, iarProjectTab, wydzialTab, sAnalityka6Tab, czastkowaTab
						// and opisTab (when used) must each have an entry at index i for every
						// such account.
						for (int i=0; i<asAccounts.length; i++){
							log.info("Konto before: "+asAccounts[i]);
							asAccounts[i] = asAccounts[i].split(" - ")[0];
							log.info("Konto after: "+asAccounts[i]);
							if (asAccounts[i].length() >= 4 && asAccounts[i].substring(0, 4).matches("\\d{4}")){
								log.info("Adding line for konto: "+asAccounts[i]);
								//WRITE to prn I3
								
								
								bw.append("I3"+numerPrzebiegu);
								bw.append(setString(nrDziennika, 8, "N"));
								bw.append(setString(EGVSER, 3));
								bw.append(setString(EGFEID, 4));
								bw.append(setString(EGFNCN, 3));
								bw.append(setString(nrDziennika, 8, "N")); //uzupelnienie EGVONO
								bw.append(setString(EGVDSC, 7));
								bw.append(setString(asAccounts[i], 8));
								if(zakladTab[i].matches("\\d{3}"))
									bw.append(setString(zakladTab[i], 8));
								else
									bw.append(setString("", 8));
								bw.append(setString(sKsiegowosc2Tab[i].toUpperCase(),8));
								// A project value longer than eight characters is left blank
								// rather than truncated.
								if(iarProjectTab[i].length() <= 8)
									bw.append(setString(iarProjectTab[i], 8));
								else
									bw.append(setString("", 8));
								// The department is written only if one to six digits remained
								// after the trimming above.
								if(wydzialTab[i].matches("\\d{1,6}"))
									bw.append(setString(wydzialTab[i], 8));
								else
									bw.append(setString("", 8));
								bw.append(setString(sAnalityka6Tab[i].toUpperCase(), 8));
								bw.append(setString("", 8));
								bw.append(setString(EGCUCD, 3));
								bw.append(setString(EGCRTP, 8, "N"));
								bw.append(setString(EGARAT, 10, "N"));
								if (nrDziennika.startsWith("8") && !czastkowaTab[i].startsWith("-")) {
									log.debug("Zakomentowane: czastkowaTab[i] = \"-\" + czastkowaTab[i];");
								}
									
								log.info("Czastkowa to be written: "+czastkowaTab[i]);
									bw.append(setString(czastkowaTab[i], 15, "N"));
									// The amount must parse as a float; a ',' separator is read
									// as '.'. A zero amount is marked C. A parse failure here ends
									// the method after earlier lines have been written.
									if (Float.parseFloat(czastkowaTab[i].replace(',','.'))>0)
										bw.append("D");
									else
										bw.append("C");
									bw.append(sBookDate);
								bw.append("0");
								bw.append(setString("0", 8));
								bw.append(setString(EGBSCD, 2));
								bw.append(setString(EGFTCO, 2));
								bw.append(setString(EPIVDT, 8));
								bw.append(setString(EPDUDT, 8));
								bw.append(setString(EPSUNO, 10));
								bw.append(setString(EPSPYN, 10));
								bw.append(setString(EPSINO, 24));
								bw.append("APS112");
								bw.append("0");
								// The quantity is the activity's whole quantity prorated by this
								// account's share of the net amount, right-aligned in 17
								// characters.
								bw.append(setString(setIloscCzastkowa(ilosc, kwotaNetto, czastkowaTab[i]), 17, "N"));
								bw.append(setString(jednostkaMiary,3));
								
								if (oldOpis)
									bw.append(setString(opis,40));
								else {
									bw.append(setString(opisTab[i],40));								
								}
	
								bw.newLine();
							}
						}//end for i3

					} //end if
					else
						throw new NullPointerException("Not connected to Movex database");
				} catch (Exception e) {
					throw e;
				} finally {
					// The statement is closed before its connection, and the buffered writer
					// before the file writer. Closing the buffered writer flushes any lines
					// already appended, even when the method is failing.
					if (st != null) {
						st.close();
					}
					if (con != null) {
						con.close();
					}
					if (bw != null) {
						bw.close();
					}
					if (fw != null) {
						fw.close();
					}
				}

				log.info("Adding new lines to PRN file has ended");

			} //end if(bValidAccount)
			else
				log.info("There is no numeric accounts - system will not add new lines to PRN file");
		} //end if withoutPRN
	} //end execute

	/**
	 * Counts occurrences that do not overlap by jumping past each match. For example, "x <nr
	 * dowodu> y '<nr dowodu>'" gives 2.
	 */
	private static int countOccurrences(String text, String token) {
		int count = 0;
		int idx = text.indexOf(token);
		while (idx >= 0) {
			count++;
			idx = text.indexOf(token, idx + token.length());
		}
		return count;
	}

	/**
	 * Returns true as soon as any entry's part before " - " is something other than PZ or XXXX,
	 * compared ignoring case. Digits are not checked here, so the caller re-checks each code for
	 * four leading digits.
	 */
	private static boolean containsNumericAccounts(String asAccountNames[]) {
		for (String sAccountName : asAccountNames) {
			String prefix = sAccountName.split(" - ")[0];
			if( !( prefix.equalsIgnoreCase("PZ") || prefix.equalsIgnoreCase("XXXX") ) )
				return true;
		}
		return false;
	}

	/**
	 * Reads the sequence's current value through the database-specific query and parses the
	 * "currval" column as a Long. It returns null when the query gives no rows.
	 */
	private static Long getCurrentSequenceValue(String seqName) {
		try {
			String query = NativeDatabase.getImplementation().getCurrentSequenceValueQuery(seqName);

			SQLFinder finder = FinderFactory.getSQLFinder();
			SQLBuilder builder = new SQLBuilder(query);
			builder.addScalar("currval", StandardBasicTypes.STRING);
			List<Map<String, Object>> resultData = finder.find(builder);

			if (resultData.isEmpty()) {
				return null;
			}

			return Long.valueOf((String) resultData.get(0).get("currval"));
		} catch (Exception ex) {
			// No current value (e.g. seq_prn is not there yet): the caller starts a new file.
			return null;
		}
	}

	/**
	 * Pads to exactly liczbaMiejsc characters, or truncates from the right. Type "N" pads with
	 * leading spaces, "L" with leading zeros, and any other type or null with trailing spaces. For
	 * example, ("AB", 4) gives "AB  ", ("AB", 4, "L") gives "00AB" and ("ABCDEFGH", 3) gives
	 * "ABC". For "N", a '.' becomes ',' only when padding happens: ("12.5", 8, "N") gives "
	 * 12,5", but a value already eight characters long keeps its dot.
	 */
	public static String setString(String string, int liczbaMiejsc,String sType)
	{
		int roznica;
		int dlugoscStringa;

		dlugoscStringa = string.length();

		if (dlugoscStringa < liczbaMiejsc)
		{
			roznica = liczbaMiejsc - dlugoscStringa;
			for(int i=0; i<roznica;i++)
			{
				if(sType != null && sType.compareToIgnoreCase("N") == 0)
				{
					string = string.replace('.',',');
					string = " " +string;
				}
				else if(sType != null && sType.compareToIgnoreCase("L") == 0)
				{
					string ="0"+string;
				}

				else
					string = string+" ";
			}
		}
		else if (dlugoscStringa > liczbaMiejsc)
			string = string.substring(0,liczbaMiejsc);
		return string;
	}

	/**
	 * Default form, left-aligned with trailing spaces.
	 */
	public static String setString(String string, int liczbaMiejsc)
	{
		return setString(string, liczbaMiejsc, null);
	}

	/**
	 * Computes ilosc * czastkowa / kwotaNetto, rounded to two decimals. For example, a quantity of
	 * 10, a net amount of 200 and a part amount of 50 give 2.5, formatted as "2.50" with the
	 * default locale's separator. Commas in the inputs are read as decimal points. A zero net
	 * amount or any unparsable number gives an empty string. Exceptions other than a number-format
	 * error, such as a null argument, are not caught.
	 */
	public static String setIloscCzastkowa(String ilosc, String kwotaNetto, String czastkowa)
	{
		try {
			ilosc = ilosc.replace(',','.');
			double dIlosc = Double.parseDouble(ilosc);
			log.info("dIlosc: "+dIlosc);
			kwotaNetto = kwotaNetto.replace(',','.');
			double dKwotaNetto = Double.parseDouble(kwotaNetto);
			log.info("dKwotaNetto: "+dKwotaNetto);
			if (dKwotaNetto == 0)
				return "";
			czastkowa = czastkowa.replace(',','.');
			double dCzastkowa = Double.parseDouble(czastkowa);
			log.info("dCzastkowa: "+dCzastkowa);
			double wynik = dIlosc * dCzastkowa / dKwotaNetto;
			wynik *= 100;
			wynik = Math.round(wynik);
			wynik /= 100;
			log.info("wynik: "+wynik);
			return String.format("%.2f", wynik);
		} catch (NumberFormatException nfe){
			return "";
		}
	}
}
