/*
 * Turns a business-trip settlement into process variables: it reads semicolon-separated parallel
 * lists from the variable map, adds the expense rows of the DB_roz_del record, and writes the
 * merged lists, totals and allowance figures back into the same map as strings. The work runs in
 * order: per-line booking rates and converted amounts, then recomputed PLN amounts, then expense
 * rows, then the cost total, mileage, per diems per country, lodging and a grand total. Alongside,
 * it builds semicolon lists with the "pdf_" key prefix for report rows. The only shared state is
 * the static logger and SQL finder.
 */
package com.valdador.pwfl.p5000.automatictask.delegation;

import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_wydatki;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

/**
 * Holds only static members, so it is used without an instance.
 */
public class DelegationBeforeSave {
	public static Logger log = Logger.getLogger(DelegationBeforeSave.class);
	/**
	 * Obtained once at class load and reused for the settings query and for every per-country rate
	 * query.
	 */
	public static SQLFinder finder = FinderFactory.getSQLFinder();
	/**
	 * Mutates the given map and returns that same map. Every key read with toString must be
	 * present, since Map.get returns null for a missing key and the call then throws
	 * NullPointerException.
	 */
	public static Map<String, Object> beforeWriteToProcess(Map<String, Object> mMapaZmiennych, DB_roz_del informacjeDelegacji) {
		List<DB_roz_del_wydatki> mWydatki = informacjeDelegacji.getWydatki();
		String sOpisLinii = mMapaZmiennych.get("opis_linii").toString();
		String sKwotaBruttoWaluta = mMapaZmiennych.get("kwota_brutto_w_walucie").toString();
		// The amount list is split twice: the raw split feeds the booking-rate loop, and the
		// comma-to-dot split feeds the PLN loop. Both have the same length because only commas
		// change. The currency and rate lists must have at least as many elements as the amount
		// list, or the indexing below throws.
		String sTempKwotaBrutto = sKwotaBruttoWaluta.replaceAll(",", "\\.");
		String[] sTabelaKwotaBrutto = sKwotaBruttoWaluta.split(";");
		String[] sTabelaKwotyBruttoWaluta = sTempKwotaBrutto.split(";");
		String sWalutaKosztu = mMapaZmiennych.get("waluta_kosztu").toString();
		String[] sTabelaWalutaKosztu = sWalutaKosztu.split(";");
		log.debug("sTabelaWalutaKosztu: " +  sWalutaKosztu);
		String sKursWaluty = mMapaZmiennych.get("kurs_waluty_kosztu").toString();
		String sTempKursWaluty = sKursWaluty.replaceAll(",", "\\.");
		String[] sTabelaKursuWaluty = sTempKursWaluty.split(";");
		String sKosztPLN = mMapaZmiennych.get("kwota_brutto_w_pln").toString();
		String sZmiennaKosztPLN = "";
		String sNrDelegacji = mMapaZmiennych.get("id_delegacji_tko").toString();
		int iDlugoscTabeliKosztow = sTabelaKwotyBruttoWaluta.length;
		String sDataRozliczenia = mMapaZmiennych.get("data_rozliczenia").toString();
		String sKursKsiegowy = "";
		String sKwotaWgKursuKsiegowego = "";
		double dTempKwota = 0;
		double dPodsumowanieWgKursu = 0;
		log.debug(sDataRozliczenia);
		// For each line, a blank currency keeps the booking rate at 0, so the converted amount is
		// 0. Otherwise the rate comes from DelegationTools for that currency and the settlement
		// date. For example, "12,50" at a rate of 4.3 gives 53.75.
		for (int i = 0; i < sTabelaKwotaBrutto.length; i++) {
			double dKursKsiegowy = 0.0;
			if(!StringUtils.isBlank(sTabelaWalutaKosztu[i])){
			dKursKsiegowy = DelegationTools.getCurrencyRateFromNbp(sTabelaWalutaKosztu[i],sDataRozliczenia);
			}
			log.debug(sTabelaWalutaKosztu[i]);
			log.debug(dKursKsiegowy);
			log.debug(sTabelaKwotaBrutto[i]);
			// Every non-blank element must parse once commas become dots, and a blank one counts
			// as 0. For example, "12,50" is read as 12.5.
			dTempKwota = StringUtils.isBlank(sTabelaKwotaBrutto[i]) ? 0 : Double.parseDouble(sTabelaKwotaBrutto[i].replace(",", ".")) * dKursKsiegowy;
			// Each element is added with a trailing ";", which is cut off after the loop.
			sKursKsiegowy = sKursKsiegowy.concat(DelegationTools.changeDoubleFormat4(Double.toString(dKursKsiegowy))).concat(";");
			sKwotaWgKursuKsiegowego = sKwotaWgKursuKsiegowego.concat(Double.toString(dTempKwota)).concat(";");
			dPodsumowanieWgKursu = dPodsumowanieWgKursu + dTempKwota;
		}
		
		// This needs at least one pass of the loop. An amount string such as ";" splits into no
		// elements, and substring(0, -1) then throws StringIndexOutOfBoundsException.
		sKursKsiegowy = sKursKsiegowy.substring(0, sKursKsiegowy.length() - 1);
		sKwotaWgKursuKsiegowego = sKwotaWgKursuKsiegowego.substring(0, sKwotaWgKursuKsiegowego.length() - 1);
		log.debug(sKursKsiegowy);
		log.debug(sKwotaWgKursuKsiegowego);
		log.debug(dPodsumowanieWgKursu);
		
		// Pairs where the amount or the rate is empty are skipped, so the result can be shorter
		// than the input. For example, amounts "10;;5" with rates "4;4;4" give "40.0;20.0".
		for (int i = 0; i < iDlugoscTabeliKosztow; i++) {
			if(!StringUtils.isEmpty(sTabelaKwotyBruttoWaluta[i]) && !StringUtils.isEmpty(sTabelaKursuWaluty[i])){
		
			double dKwotaBrutto = Double.parseDouble(sTabelaKwotyBruttoWaluta[i]);
			double dKursWymiany = Double.parseDouble(sTabelaKursuWaluty[i]);
			double dKwotaPLN = dKwotaBrutto * dKursWymiany;
			String sTemp = Double.toString(dKwotaPLN);
			// The first kept value goes in without a leading separator.
			if (sZmiennaKosztPLN.equals("")) {
				sZmiennaKosztPLN = sTemp;
			} else {
				sZmiennaKosztPLN = sZmiennaKosztPLN + ";" + sTemp;
			}
			}
		}
		sZmiennaKosztPLN.replaceAll(".", ",");
		// The incoming kwota_brutto_w_pln list is replaced entirely by the values recomputed from
		// amount times rate.
		sKosztPLN = sZmiennaKosztPLN;
		
		// These report lists receive only the expense records, not the rows that came in through
		// the map.
		String pdf_nazwa_wydatku = "";
		String pdf_w_koszt = "";
		String pdf_w_waluta = "";
		String pdf_w_data = "";
		String pdf_w_kurs = "";
		String pdf_w_wartosc = "";
		
		// Each expense is appended with a leading ";" to every main list. An empty incoming list
		// therefore gains an empty first element, as in "" + ";Hotel". The delegation number is
		// repeated once per expense, so the id list stays aligned with the rows.
		for (DB_roz_del_wydatki temp : mWydatki) {
			sOpisLinii = sOpisLinii + ";" + temp.getNazwa_wydatku();
			sKwotaBruttoWaluta = sKwotaBruttoWaluta + ";" + temp.getKoszt();
			sWalutaKosztu = sWalutaKosztu + ";" + temp.getWaluta();
			sKursWaluty = sKursWaluty + ";"
					+ DelegationTools.changeDoubleFormat4(temp.getKurs().toString());
			sKosztPLN = sKosztPLN + ";" + temp.getKoszt_pln().toString();
			sNrDelegacji = sNrDelegacji + ";" + informacjeDelegacji.getNr_delegacji();
			
			
			// Separators go only between elements, so the report lists have no leading or trailing
			// ";".
			if (pdf_nazwa_wydatku.length() > 0)
				pdf_nazwa_wydatku += ";";
			pdf_nazwa_wydatku += temp.getNazwa_wydatku();
			
			if (pdf_w_koszt.length() > 0)
				pdf_w_koszt += ";";
			// "%1$,.2f" uses the default locale, with grouping and two decimals; in an English
			// locale 1234.5 becomes "1,234.50".
			pdf_w_koszt += String.format("%1$,.2f",temp.getKoszt());
			
			if (pdf_w_waluta.length() > 0)
				pdf_w_waluta += ";";
			pdf_w_waluta += temp.getWaluta();
			
			if (pdf_w_data.length() > 0)
				pdf_w_data+= ";";
			pdf_w_data += temp.getData();
			
			if (pdf_w_kurs.length() > 0)
				pdf_w_kurs+= ";";
			pdf_w_kurs += DelegationTools.changeDoubleFormat4(temp.getKurs().toString());
			
			if (pdf_w_wartosc.length() > 0)
				pdf_w_wartosc+= ";";
			pdf_w_wartosc += String.format("%1$,.2f",temp.getKoszt_pln());
			
			// Unlike the first loop, every expense gets a rate lookup, even with a blank currency,
			// and the rate is written with String.valueOf rather than changeDoubleFormat4.
			double dKursKsiegowyWydatki = DelegationTools.getCurrencyRateFromNbp(temp.getWaluta(),sDataRozliczenia);
			sKursKsiegowy = sKursKsiegowy + ";" + String.valueOf(dKursKsiegowyWydatki);
			double dKwotaWgKursuWydatki = temp.getKoszt() * dKursKsiegowyWydatki;  
			sKwotaWgKursuKsiegowego = sKwotaWgKursuKsiegowego + ";" + String.valueOf(dKwotaWgKursuWydatki);
			dPodsumowanieWgKursu = dPodsumowanieWgKursu + dKwotaWgKursuWydatki;
			log.debug("dPodsumowanieWgKursu: " + dPodsumowanieWgKursu); 
		}
		// These puts overwrite the keys read at the start with the merged lists.
		mMapaZmiennych.put("opis_linii", sOpisLinii);
		mMapaZmiennych.put("kwota_brutto_w_walucie", sKwotaBruttoWaluta);
		mMapaZmiennych.put("waluta_kosztu", sWalutaKosztu);
		mMapaZmiennych.put("kurs_waluty_kosztu", sKursWaluty);
		mMapaZmiennych.put("kwota_brutto_w_pln", sKosztPLN);
		mMapaZmiennych.put("kurs_ksiegowy", sKursKsiegowy);
		mMapaZmiennych.put("kwota_wg_kursu", sKwotaWgKursuKsiegowego);
		mMapaZmiennych.put("id_delegacji_tko", sNrDelegacji);
		
		// The total sums the recomputed PLN values and each expense's koszt_pln, skipping empty
		// elements.
		String sKosztCalkowity = sKosztPLN;
		String[] sTablicaKosztow = sKosztCalkowity.split(";");
		double dKosztCalkowity = 0;
		log.debug("sTablicaKosztow:" + sTablicaKosztow);
		for (String temp : sTablicaKosztow) {
			if(!StringUtils.isEmpty(temp)){
			dKosztCalkowity = dKosztCalkowity + Double.parseDouble(temp);
			}
		}
		
		log.debug("Wykonano rozliczenie w module delegacji. Ustawiam datę kursu: " + informacjeDelegacji.getData_wydania_zaliczki());
		// Only the first ten characters are stored, so the value must be at least ten characters
		// long or substring throws.
		mMapaZmiennych.put("data_kursu", informacjeDelegacji.getData_wydania_zaliczki().substring(0,10));
		
		double kwota_zaliczki = (Double) mMapaZmiennych.get("kwota_zaliczki");
		String potwierdzam_pobranie_za = (String) mMapaZmiennych.get("potwierdzam_pobranie_za");
		if(potwierdzam_pobranie_za.compareTo("NIE")==0)
			kwota_zaliczki = 0;

		log.debug("dKosztCalkowity:" + dKosztCalkowity);
		// Rounds to two decimals: 123.456 becomes 12345.6, which rounds to 12346 and gives 123.46.
		dKosztCalkowity = Math.round(dKosztCalkowity*100.0)/100.0;
		String sPodsumowanieKosztow = String.valueOf(dKosztCalkowity).replace(",", ".");
		mMapaZmiennych.put("podsumowanie_kosztow", sPodsumowanieKosztow);
		log.debug("podsumowanie_kosztow:" + sPodsumowanieKosztow);
		
		String sKraj = "";
		
		
		// Reads the per-kilometre rate and the overnight rate from a settings table. With several
		// rows the last one wins, and with none both stay 0. A null column would fail on unboxing.
		SQLBuilder builder=new SQLBuilder();
		builder.setQuery("select * from pm_custom_delegacje_ikea ");
		builder.addScalar("stawka_za_1_km",StandardBasicTypes.DOUBLE);
		builder.addScalar("nocleg",StandardBasicTypes.DOUBLE);
		List<Map<String, Object>> data=finder.find(builder);
		double dStawkaZa1Km=0;
		double dNocleg=0;
		for(Map<String, Object> map : data){
			dStawkaZa1Km=(double)map.get("stawka_za_1_km");
			dNocleg=(double)map.get("nocleg");
		}
		log.debug("stawka_za_1_km:" + dStawkaZa1Km);
		log.debug("nocleg:" + dNocleg);
		

		double dDojazdy = 0;
		double dSumaKm = 0;
		double dKm = 0;
		String sSrodekTransportu;
		String sKosztyPaliwa = informacjeDelegacji.getKoszty_paliwa();
		String sMedycynaPracy=mMapaZmiennych.get("medycyna_pracy").toString();
		List<DB_roz_del_trasa> Trasy = informacjeDelegacji.getTrasa();
		sSrodekTransportu="";
		// dSumaKm counts every leg. dKm counts only legs where the fuel-cost string equals "Nie
		// przedstawiono" and the transport equals "Pojazd prywatny".
		for (DB_roz_del_trasa trasa : Trasy) {
			sSrodekTransportu = trasa.getSrodek_transportu();
			dSumaKm = dSumaKm + trasa.getKm();
			
			if (sKosztyPaliwa.equals("Nie przedstawiono") && sSrodekTransportu.equals("Pojazd prywatny")) {
				dKm = dKm + trasa.getKm();
			}
		}
		// When medycyna_pracy is "nie", the amount is counted kilometres times the configured
		// rate, for example 120 × 0.8 = 96.0. Otherwise both the amount and the rate are taken
		// from the delegation record, while ilosc_km_do_rozliczenia still reports dKm.
		if(sMedycynaPracy.equals("nie"))
			dDojazdy = dKm * dStawkaZa1Km;
		else{
			dDojazdy = informacjeDelegacji.getKilometrowka();
			dStawkaZa1Km = informacjeDelegacji.getStawka_za_1_km();
		}

		log.debug("dDojazdy: " + dDojazdy);
		log.debug("dStawkaZa1Km: " + dStawkaZa1Km + " km " + dKm);
		mMapaZmiennych.put("ryczalt_za_dojazdy_ikea", String.valueOf(dDojazdy));
		mMapaZmiennych.put("stawka_za_km", String.valueOf(dStawkaZa1Km));
		mMapaZmiennych.put("ilosc_km", String.valueOf(dSumaKm));
		mMapaZmiennych.put("ilosc_km_do_rozliczenia", String.valueOf(dKm));

		List<DB_roz_del_ilosci> Ilosci = informacjeDelegacji.getIlosci();
		double dDietaKrajowaIkea = 0.0;
		double dDietaZagranicznaIkea_dla_kraju = 0.0;
		double dDietaZagranicznaIkea = 0.0;
		double dStawkaDietyIkea = 0;
		String sIntegracja = mMapaZmiennych.get("integracja").toString();
		Integer iMinutyWDelegacji=0;
		Integer iDniWDelegacji=0;
		Integer iMinutyPozostale=0;
		String sCalodoboweWyzywienie="Nie";
		int iZapewnioneObiady=0;
		int iZapewnioneKolacje=0;
		int iPosilekJeden=0;
		int iPosilekDwa=0;
		double dNoclegiPolska=0.0;
		Integer iNiezapewnioneNoclegi=0;
		
		String sPDF_KrajDocelowy="";
		String pdf_n_kraj="";
		String pdf_n_niezapewniony="";
		String pdf_n_wartosc="";
		String pdf_n_wartosc_ikea="";
		String pdf_d_kraj="";
		String pdf_d_waluta="";
		String pdf_d_stawka="";
		double d_pdf_d_kurs=0.0;
		String pdf_d_kurs="";
		String pdf_d_wartosc="";
		String pdf_d_wartosc_ikea="";
		
		// Per diems and domestic lodging are computed only in this case. Otherwise they stay 0,
		// and the report lists for per diems and lodging stay empty.
		if(sIntegracja.equals("nie") && dSumaKm >= 50){
			for (DB_roz_del_ilosci il : Ilosci) {
				sKraj = il.getKraj();
				iMinutyWDelegacji = il.getMinuty_w_delegacji().intValue();
				// A domestic row under 480 minutes yields 0 and produces no report entries or
				// lodging at all.
				if (iMinutyWDelegacji < 480 && sKraj.equals("Polska")) {
					dDietaKrajowaIkea = 0.0;
				}
				else{
				SQLBuilder builderD=new SQLBuilder();
				// Looks up the per diem rate by country through a named parameter. It falls back
				// to 0 when no row matches, and the last matching row wins.
				builderD.setQuery("select * from pm_custom_delegacje_diety_ikea where kraj=:textcol ");
				builderD.setParameter("textcol", sKraj);
				builderD.addScalar("dieta",StandardBasicTypes.DOUBLE);
				List<Map<String, Object>> dataD=finder.find(builderD);
				dStawkaDietyIkea=0;
				for(Map<String, Object> map : dataD){
					if(!map.get("dieta").equals(""))
					dStawkaDietyIkea=(double)map.get("dieta");
				}
				
				iNiezapewnioneNoclegi = il.getNiezapewnione_noclegi().intValue();
				if (sKraj.equals("Polska")){
					// Under 720 minutes the rate is halved. At a rate of 45, a 600-minute trip
					// gives 22.5.
					if (iMinutyWDelegacji < 720) {
						dDietaKrajowaIkea = (dStawkaDietyIkea * 0.5);
						log.debug("Delegacja krótsza niż 12h: " + String.valueOf(iMinutyPozostale/60));
					}
					else {
						// Integer division truncates before floor. At a rate of 45, 2000 minutes
						// gives 33 hours and then 1 day; the remaining 560 minutes are at least
						// 480, so the result is 45 + 45 = 90.
						iDniWDelegacji = (int)Math.floor(iMinutyWDelegacji/60/24);
						// The domestic per diem is assigned here, not added, so the value written
						// later is the one from the last domestic row processed.
						dDietaKrajowaIkea = dStawkaDietyIkea * iDniWDelegacji;
						iMinutyPozostale = iMinutyWDelegacji - (iDniWDelegacji * 24 * 60);
						if (iMinutyPozostale < 480) {
							dDietaKrajowaIkea = dDietaKrajowaIkea + (dStawkaDietyIkea * 0.5);
						}
						else{
							dDietaKrajowaIkea = dDietaKrajowaIkea + dStawkaDietyIkea;
						}
						log.debug("Delegacja trwa dni: " + String.valueOf(iDniWDelegacji) + " i min " + String.valueOf(iMinutyPozostale));
					}
					
					// "Tak" halves the amount. Otherwise the smaller of the lunch and dinner
					// counts is deducted at 0.7 of the rate, and their difference at 0.5 of the
					// rate. At a rate of 45, 3 lunches and 1 dinner deduct 2 × 22.5 + 1 × 31.5 =
					// 76.5.
					sCalodoboweWyzywienie = il.getCalodobowe_wyzywienie();
					if(sCalodoboweWyzywienie.equals("Tak"))
						dDietaKrajowaIkea = dDietaKrajowaIkea * 0.5;
					else{
						iZapewnioneObiady = il.getZapewnione_obiady();
						iZapewnioneKolacje = il.getZapewnione_kolacje();
						
						iPosilekJeden = Math.abs(iZapewnioneKolacje - iZapewnioneObiady);
						if(iZapewnioneObiady<iZapewnioneKolacje){
						iPosilekDwa=iZapewnioneObiady;
						}
						if(iZapewnioneKolacje<=iZapewnioneObiady){
							iPosilekDwa=iZapewnioneKolacje;
							}
						dDietaKrajowaIkea = dDietaKrajowaIkea - (iPosilekJeden * (dStawkaDietyIkea * 0.5)) - (iPosilekDwa * (dStawkaDietyIkea * 0.7));
					}
					// Unlike the per diem, domestic lodging accumulates across rows as unprovided
					// nights times the configured overnight rate.
					dNoclegiPolska = dNoclegiPolska + (iNiezapewnioneNoclegi * dNocleg);
					log.debug("dNoclegiPolska: "+ dNoclegiPolska + " iNiezapewnioneNoclegi: " + iNiezapewnioneNoclegi + " dNocleg: " +dNocleg);
					
					// Domestic rows use rate 1, so their report values stay in the source amount.
					d_pdf_d_kurs = 1;
					
					if(pdf_d_wartosc_ikea.length()>0)
						pdf_d_wartosc_ikea += ";";
					pdf_d_wartosc_ikea += String.format("%1$,.2f",dDietaKrajowaIkea);
					
					
				}
				else{
					// Full days are paid at the full rate. A remainder under 480 minutes adds a
					// third of the rate, under 720 adds half, and anything longer adds the full
					// rate. At a rate of 50, 1700 minutes gives 50 + 16.67 = 66.67. Meals are not
					// deducted here, and the results add up across countries.
					iDniWDelegacji = (int)Math.floor(iMinutyWDelegacji/60/24);
					log.debug("iDniWDelegacji: " + iDniWDelegacji);
					log.debug("dStawkaDietyIkea: " + dStawkaDietyIkea);
					dDietaZagranicznaIkea_dla_kraju = 0;
					dDietaZagranicznaIkea_dla_kraju = dStawkaDietyIkea * iDniWDelegacji;
					log.debug("dDietaZagranicznaIkea_dla_kraju: " + dDietaZagranicznaIkea_dla_kraju);
					iMinutyPozostale = iMinutyWDelegacji - (iDniWDelegacji * 24 * 60);
					if (iMinutyPozostale < 480) {
						dDietaZagranicznaIkea_dla_kraju += (dStawkaDietyIkea / 3);
					}

					else if (iMinutyPozostale < 720) {
						dDietaZagranicznaIkea_dla_kraju += (dStawkaDietyIkea * 0.5);
					}
					else
						dDietaZagranicznaIkea_dla_kraju += dStawkaDietyIkea;
					dDietaZagranicznaIkea += dDietaZagranicznaIkea_dla_kraju;
					if(sPDF_KrajDocelowy.length()>0) sPDF_KrajDocelowy+=", ";
					sPDF_KrajDocelowy += sKraj;
					
					// The row's currency rate converts the lodging and per diem report values
					// below.
					d_pdf_d_kurs=il.getKurs_walutowy();
					if(pdf_d_wartosc_ikea.length()>0)
						pdf_d_wartosc_ikea += ";";
					pdf_d_wartosc_ikea += String.format("%1$,.2f",dDietaZagranicznaIkea_dla_kraju);
		
				}
				
				
				log.debug("iNiezapewnioneNoclegi: "+sKraj+ " - " + iNiezapewnioneNoclegi); 
				// A lodging report row appears only when unprovided nights exceed 0. The domestic
				// value uses the configured overnight rate, and the foreign value uses the
				// record's lump sum times the rate.
				if(iNiezapewnioneNoclegi>0){
					if(pdf_n_kraj.length()>0) pdf_n_kraj+=";";
					pdf_n_kraj+=sKraj;
					
					if(pdf_n_niezapewniony.length()>0) pdf_n_niezapewniony+=";";
					pdf_n_niezapewniony+=il.getNiezapewnione_noclegi().toString();
					
					if(pdf_n_wartosc.length()>0) pdf_n_wartosc+=";";
					pdf_n_wartosc+=String.format("%1$,.2f",il.getRyczalt_noclegi()*d_pdf_d_kurs);
					
					if(pdf_n_wartosc_ikea.length()>0) pdf_n_wartosc_ikea+=";";
					if(sKraj.equals("Polska")){
						pdf_n_wartosc_ikea+=String.format("%1$,.2f",iNiezapewnioneNoclegi*dNocleg);
						}
					else{
						pdf_n_wartosc_ikea+=String.format("%1$,.2f",il.getRyczalt_noclegi()*d_pdf_d_kurs);
					}
					
				}
				// Per diem report lists get one entry per country row that passed the 480-minute
				// check. The rate is appended in Double.toString form, such as "1.0".
				if(pdf_d_kraj.length()>0) pdf_d_kraj+=";";
				pdf_d_kraj+=sKraj;
				
				if(pdf_d_waluta.length()>0) pdf_d_waluta+=";";
				pdf_d_waluta+=il.getWaluta().toString();
				
				if(pdf_d_stawka.length()>0) pdf_d_stawka+=";";
				pdf_d_stawka+=String.format("%1$,.2f",dStawkaDietyIkea);
				
				if(pdf_d_kurs.length()>0) pdf_d_kurs+=";";
				pdf_d_kurs+=d_pdf_d_kurs;
				
				if(pdf_d_wartosc.length()>0) pdf_d_wartosc+=";";
				pdf_d_wartosc+=String.format("%1$,.2f",il.getDieta_w_walucie_kraju()*d_pdf_d_kurs);
				
				
			}
		}
			log.debug("dDietaKrajowaIkea: "+dDietaKrajowaIkea); 

		}
		
		mMapaZmiennych.put("dieta_krajowa_ikea", String.valueOf(dDietaKrajowaIkea));
		mMapaZmiennych.put("dieta_zagraniczna_ikea", String.valueOf(dDietaZagranicznaIkea));
		
		double dNoclegiZagranica=0.0;
		// The foreign lodging figure comes straight from the delegation record; a null becomes 0.
		Double dRyczaltNoclegiZagranica = informacjeDelegacji.getRyczalt_noclegi_zagranica();
		if (dRyczaltNoclegiZagranica != null)
			dNoclegiZagranica = dRyczaltNoclegiZagranica;
		
		log.debug("dNoclegiZagranica: " + dNoclegiZagranica);
		double dNoclegi =dNoclegiPolska+dNoclegiZagranica;
		
		mMapaZmiennych.put("ryczalt_za_nocleg_ikea", String.valueOf(dNoclegi));
		
		double wydatki_ikea=0.0;
		// A null expense sum becomes 0.
		Double DWydatkiIkea=informacjeDelegacji.getSuma_wydatki();
		if(DWydatkiIkea!=null)
			wydatki_ikea=DWydatkiIkea;
		
		mMapaZmiennych.put("wydatki_ikea", String.valueOf(wydatki_ikea));

		// The grand total adds the per diems, mileage, lodging and expenses computed above, as raw
		// doubles without rounding.
		double dPodsumKosztowIkea = dDietaKrajowaIkea + dDietaZagranicznaIkea + dDojazdy + dNoclegi + wydatki_ikea;
		mMapaZmiennych.put("podsum_kosztow_ikea", String.valueOf(dPodsumKosztowIkea));
		
		mMapaZmiennych.put("pdf_rozliczenie_trasy", String.format("%1$,.2f",informacjeDelegacji.getKilometrowka()));
		mMapaZmiennych.put("pdf_kraj_docelowy", sPDF_KrajDocelowy);
		
		mMapaZmiennych.put("pdf_n_kraj", pdf_n_kraj);
		mMapaZmiennych.put("pdf_n_niezapewniony", pdf_n_niezapewniony);
		mMapaZmiennych.put("pdf_n_wartosc", pdf_n_wartosc);
		mMapaZmiennych.put("pdf_n_wartosc_ikea", pdf_n_wartosc_ikea);
		mMapaZmiennych.put("pdf_d_kraj", pdf_d_kraj);
		mMapaZmiennych.put("pdf_d_waluta", pdf_d_waluta);
		mMapaZmiennych.put("pdf_d_stawka", pdf_d_stawka);
		mMapaZmiennych.put("pdf_d_kurs", pdf_d_kurs);
		mMapaZmiennych.put("pdf_d_wartosc", pdf_d_wartosc);
		mMapaZmiennych.put("pdf_d_wartosc_ikea", pdf_d_wartosc_ikea);
		
		mMapaZmiennych.put("pdf_nazwa_wydatku", pdf_nazwa_wydatku);
		mMapaZmiennych.put("pdf_w_koszt", pdf_w_koszt);
		mMapaZmiennych.put("pdf_w_waluta", pdf_w_waluta);
		mMapaZmiennych.put("pdf_w_data", pdf_w_data);
		mMapaZmiennych.put("pdf_w_kurs", pdf_w_kurs);
		mMapaZmiennych.put("pdf_w_wartosc", pdf_w_wartosc);
		// Returns the same instance that was passed in.
		return mMapaZmiennych;
	}
}
