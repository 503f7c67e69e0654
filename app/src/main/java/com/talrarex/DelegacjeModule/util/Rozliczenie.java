/*
 * Turns a settlement form's submitted values into a DB_roz_del and, on request, computes its
 * allowances. zapiszDaneiObliczDelegacje fills the header, completed from process variables, then
 * adds legs, country rows and expenses from the three grids. When asked, the private oblicz
 * measures the route with minutyWKrajach, prices each country row, sums the rows by group and adds
 * mileage and expenses. Missing configuration, route data or order end in a DMException, which can
 * leave the object partly filled.
 */
package com.talrarex.DelegacjeModule.util;

import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.KrajConf;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;
import com.talrarex.DelegacjeModule.conf.json.ZagranicaConf;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_wydatki;
import com.talrarex.DelegacjeModule.util.exception.DMException;
import com.valdador.pwfl.util.ServiceFactory;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * A delegation's settlement from the settlement form's stores: its data, and, when asked, the
 * allowances of the travel rules: the time spent in each country (abroad from the border
 * crossing, or from the departure or to the arrival of a means of transport that crosses it at
 * once), its diets (at home: under 8 hours none, up to 12 hours half, a day's rate a started day
 * beyond; abroad: a third up to 8 hours, half up to 12, a whole beyond), less the meals provided
 * (at home 25/50/25%, abroad 15/30/30% of the rate for breakfast/lunch/supper), the lump sums for
 * nights and local transport not provided (at home the configured amounts, abroad 25% of the
 * night limit and 10% of the diet), for journeys to and from the station (a diet each), the
 * mileage of a private vehicle and the expenses, each in the home currency at its rate. An empty
 * store's row (an empty grid comes as "[]", read as one row without fields) is no row.
 */
public class Rozliczenie {

	public static final String POLSKA = "Polska";
	/**
	 * The share of a diet that each provided breakfast, lunch and supper takes off, in that order;
	 * e.g. at home two breakfasts and one lunch remove 2 × 0.25 + 0.5 = 1.0 diet.
	 */
	private static final double[] POSILKI_KRAJ = { 0.25, 0.5, 0.25 };
	private static final double[] POSILKI_ZAGRANICA = { 0.15, 0.3, 0.3 };

	public static void zapiszDaneiObliczDelegacje(String proc_id, String act_id, DB_roz_del delegacja, boolean oblicz,
			String typ_delegacji, Map<String, String> podstawowe, Map<String, String> uwagi,
			List<Map<String, String>> ilosciowe_store, Map<String, String> ewidencja_pojazdu,
			List<Map<String, String>> trasa_store, List<Map<String, String>> wydatki_store) throws DMException {
		OgolnyConf conf = Configuration.getOgolnyConf();
		Map<String, String> dane = new HashMap<String, String>(podstawowe);
		// Each mapping entry names a form field and the process variable that fills it. The
		// variable is used only where the form left the field empty and the variable is set, so a
		// typed value always wins.
		if (!conf.getMappingZmProcesu().isEmpty() && proc_id != null) {
			Map<String, Object> kontekst = ServiceFactory.getActivityService().getActivityContext(proc_id, act_id);
			for (Map.Entry<String, String> pole : conf.getMappingZmProcesu().entrySet()) {
				if (StringUtils.isEmpty(dane.get(pole.getKey())) && kontekst.get(pole.getValue()) != null) {
					dane.put(pole.getKey(), kontekst.get(pole.getValue()).toString());
				}
			}
		}
		if (StringUtils.isBlank(dane.get("nr_delegacji"))) {
			throw new DMException("Brak numeru delegacji.");
		}
		delegacja.setNr_delegacji(dane.get("nr_delegacji"));
		delegacja.setProc_id(proc_id);
		delegacja.setTyp_delegacji(typ_delegacji);
		delegacja.setImie_nazwisko(dane.get("imie_nazwisko"));
		delegacja.setCel_delegacji(dane.get("cel_delegacji"));
		delegacja.setData_odjazdu(dane.get("data_odjazdu"));
		delegacja.setData_powrotu(dane.get("data_powrotu"));
		delegacja.setMiasto_docelowe(dane.get("miasto_docelowe"));
		delegacja.setKraje_docelowe(dane.get("kraje_docelowe"));
		delegacja.setSrodek_transportu(dane.get("srodek_transportu"));
		delegacja.setData_wydania_zaliczki(dane.get("data_wydania_zaliczki"));
		delegacja.setUwagi(uwagi.get("uwagi"));
		delegacja.setSr_lokomocji(ewidencja_pojazdu.get("sr_lokomocji"));
		delegacja.setMarka_pojazdu(ewidencja_pojazdu.get("marka_pojazdu"));
		delegacja.setNr_rejestracyjny(ewidencja_pojazdu.get("nr_rejestracyjny"));
		delegacja.setAdres_uzytkownika_pojazdu(ewidencja_pojazdu.get("adres_uzytkownika_pojazdu"));
		delegacja.setPojemnosc_silnika(liczba(ewidencja_pojazdu.get("pojemnosc_silnika")));
		delegacja.setKoszty_paliwa(ewidencja_pojazdu.get("koszty_paliwa"));
		// Reset first, so a vehicle type with no configured rate gives 0.0. The loop does not stop
		// at a match, so the last matching entry wins.
		delegacja.setStawka_za_1_km(0.0);
		for (String[] stawka : conf.getKilometrowka()) {
			if (stawka[Configuration.kilometrowka_idx_name].equals(ewidencja_pojazdu.get("rodzaj_pojazdu"))) {
				delegacja.setStawka_za_1_km(liczba(stawka[Configuration.kilometrowka_idx_stawka]));
			}
		}
		for (Map<String, String> wiersz : trasa_store) {
			if (wiersz.isEmpty()) {
				continue;
			}
			DB_roz_del_trasa odcinek = new DB_roz_del_trasa();
			// Legs are numbered from 1 in the order of their non-empty rows, and the numbering
			// continues after any legs already in the list.
			odcinek.setLp(delegacja.getTrasa().size() + 1);
			odcinek.setWyjazd_kraj(wiersz.get("wyjazd_kraj"));
			odcinek.setWyjazd_miejscowosc(wiersz.get("wyjazd_miejscowosc"));
			odcinek.setWyjazd_data(wiersz.get("wyjazd_data"));
			odcinek.setWyjazd_godzina(wiersz.get("wyjazd_godzina"));
			odcinek.setPrzyjazd_kraj(wiersz.get("przyjazd_kraj"));
			odcinek.setPrzyjazd_miejscowosc(wiersz.get("przyjazd_miejscowosc"));
			odcinek.setPrzyjazd_data(wiersz.get("przyjazd_data"));
			odcinek.setPrzyjazd_godzina(wiersz.get("przyjazd_godzina"));
			odcinek.setSrodek_transportu(wiersz.get("srodek_transportu"));
			odcinek.setKm(liczba(wiersz.get("km")));
			odcinek.setData_przekroczenia_granicy(wiersz.get("data_przekroczenia_granicy"));
			odcinek.setGodzina_przekroczenia_granicy(wiersz.get("godzina_przekroczenia_granicy"));
			delegacja.getTrasa().add(odcinek);
		}
		for (Map<String, String> wiersz : ilosciowe_store) {
			if (wiersz.isEmpty()) {
				continue;
			}
			DB_roz_del_ilosci kraj = new DB_roz_del_ilosci();
			kraj.setKraj(wiersz.get("kraj"));
			// Counts are parsed as decimals and then truncated, so "2,7" becomes 2 and a blank one
			// becomes 0. Text that is not a number fails with NumberFormatException, not
			// DMException.
			kraj.setNiezapewnione_doby_komunikacji_miejskiej(liczba(wiersz.get("niezapewnione_doby_komunikacji_miejskiej")).intValue());
			kraj.setNiezapewnione_noclegi(liczba(wiersz.get("niezapewnione_noclegi")).intValue());
			kraj.setZapewnione_sniadania(liczba(wiersz.get("zapewnione_sniadania")).intValue());
			kraj.setZapewnione_obiady(liczba(wiersz.get("zapewnione_obiady")).intValue());
			kraj.setZapewnione_kolacje(liczba(wiersz.get("zapewnione_kolacje")).intValue());
			// Unlike the other counts this one is kept as a decimal, so a fractional number of
			// journeys is priced as given.
			kraj.setNiezapewnione_przejazdy_do_z_dworca(liczba(wiersz.get("niezapewnione_przejazdy_do_z_dworca")));
			kraj.setCalodobowe_wyzywienie(wiersz.get("calodobowe_wyzywienie"));
			kraj.setWaluta(wiersz.get("waluta"));
			// A blank rate stays null rather than 0, so that oblicz later takes the configured
			// calculation rate; a rate that is given is kept as entered. Expense rates below
			// follow the same rule.
			kraj.setKurs_walutowy(StringUtils.isBlank(wiersz.get("kurs_walutowy")) ? null : liczba(wiersz.get("kurs_walutowy")));
			kraj.setData_kursu(wiersz.get("data_kursu"));
			delegacja.getIlosci().add(kraj);
		}
		for (Map<String, String> wiersz : wydatki_store) {
			if (wiersz.isEmpty()) {
				continue;
			}
			DB_roz_del_wydatki wydatek = new DB_roz_del_wydatki();
			wydatek.setNazwa_wydatku(wiersz.get("nazwa_wydatku"));
			wydatek.setKoszt(liczba(wiersz.get("koszt")));
			wydatek.setWaluta(wiersz.get("waluta"));
			wydatek.setData(wiersz.get("data"));
			wydatek.setRodzaj_wydatku(wiersz.get("rodzaj_wydatku"));
			wydatek.setKurs(StringUtils.isBlank(wiersz.get("kurs")) ? null : liczba(wiersz.get("kurs")));
			delegacja.getWydatki().add(wydatek);
		}
		if (oblicz) {
			// Any type other than "kraj", in any case, is priced as a foreign delegation.
			oblicz(delegacja, conf, !typ_delegacji.equalsIgnoreCase("kraj"));
		}
	}

	private static void oblicz(DB_roz_del delegacja, OgolnyConf conf, boolean zagranica) throws DMException {
		List<DB_roz_del_trasa> trasa = delegacja.getTrasa();
		if (trasa.isEmpty()) {
			throw new DMException("Brak trasy delegacji.");
		}
		DB_roz_del_trasa pierwszy = trasa.get(0);
		DB_roz_del_trasa ostatni = trasa.get(trasa.size() - 1);
		delegacja.setMinuty_w_delegacji(minuty(czas(pierwszy.getWyjazd_data(), pierwszy.getWyjazd_godzina()),
				czas(ostatni.getPrzyjazd_data(), ostatni.getPrzyjazd_godzina())));
		// Only the day parts are compared, so the times do not matter. The legs' dates have
		// already parsed at this point, so a missing request date makes the check false.
		delegacja.setDaty_zgodne_z_wnioskiem(dzien(pierwszy.getWyjazd_data()).equals(dzien(delegacja.getData_odjazdu()))
				&& dzien(ostatni.getPrzyjazd_data()).equals(dzien(delegacja.getData_powrotu())));

		// Only a foreign delegation uses the set of means of transport that cross the border at
		// once. For a domestic one, any leg between two countries needs its own crossing date.
		Map<String, Long> minutyWKrajach = minutyWKrajach(trasa, zagranica ? conf.getZagranica().getGranica_odrazu()
				: Collections.<String>emptySet());
		// Slots 0 to 2 hold the home sums for diet, local transport and nights, slots 3 to 5 the
		// same sums abroad, and slot 6 the station journeys of every country.
		double[] sumy = new double[7];
		for (DB_roz_del_ilosci kraj : delegacja.getIlosci()) {
			boolean polska = POLSKA.equalsIgnoreCase(kraj.getKraj());
			// Looked up by the exact name the route uses. A row spelled differently from the route
			// gets 0 minutes and no diet, though its lump sums still count.
			long minuty = minutyWKrajach.getOrDefault(kraj.getKraj(), 0L);
			kraj.setMinuty_w_delegacji(minuty);
			double stawka;
			double ryczaltNocleg;
			double ryczaltKomunikacja;
			double[] posilki;
			Double zapewnionyPosilek;
			double iloscDiet;
			if (polska) {
				KrajConf krajConf = conf.getKraj();
				stawka = krajConf.getDieta();
				ryczaltNocleg = krajConf.getRyczalt_nocleg();
				ryczaltKomunikacja = krajConf.getRyczalt_komunikacja_miejska();
				posilki = POSILKI_KRAJ;
				zapewnionyPosilek = krajConf.getWysokosc_diety_gdy_pracodawca_zapewnil_posilek();
				kraj.setWaluta(conf.getNazwaPolskiejWaluty());
				kraj.setKurs_walutowy(1.0);
				long dni = minuty / (24 * 60);
				long reszta = minuty % (24 * 60);
				// E.g. 480 minutes give 0.5 and 1440 give 1; 1800 (1 day 6 h) give 1.5, and 2220
				// (1 day 13 h) give 2.
				iloscDiet = minuty <= 24 * 60 ? (minuty < 8 * 60 ? 0 : minuty <= 12 * 60 ? 0.5 : 1)
						: dni + (reszta == 0 ? 0 : reszta <= 8 * 60 ? 0.5 : 1);
			} else {
				ZagranicaConf zagranicaConf = conf.getZagranica();
				// The configured entry gives, in order, the country's currency, its daily diet and
				// its night limit.
				String[] dieta = zagranicaConf.getDieta().get(kraj.getKraj());
				if (dieta == null) {
					throw new DMException("Brak diety dla kraju " + kraj.getKraj() + ".");
				}
				kraj.setWaluta(dieta[0]);
				stawka = liczba(dieta[1]);
				ryczaltNocleg = 0.25 * liczba(dieta[2]);
				ryczaltKomunikacja = 0.1 * stawka;
				posilki = POSILKI_ZAGRANICA;
				zapewnionyPosilek = zagranicaConf.getWysokosc_diety_gdy_pracodawca_zapewnil_posilek();
				// A rate from the form is kept; only a blank one takes the configured calculation
				// rate of the diet's currency.
				if (kraj.getKurs_walutowy() == null) {
					String kurs = zagranicaConf.getKurs_do_obliczen().get(dieta[0]);
					if (kurs == null) {
						throw new DMException("Brak kursu waluty " + dieta[0] + ".");
					}
					kraj.setKurs_walutowy(liczba(kurs));
				}
				long reszta = minuty % (24 * 60);
				// There is no minimum stay abroad; e.g. 300 minutes give 1/3, stored as 0.33, and
				// 3480 (2 days 10 h) give 2.5.
				iloscDiet = minuty / (24 * 60) + (reszta == 0 ? 0 : reszta <= 8 * 60 ? 1.0 / 3 : reszta <= 12 * 60 ? 0.5 : 1);
			}
			kraj.setStawka_diety(stawka);
			kraj.setIlosc_diet_bez_rycz(Tools.round2(iloscDiet));
			// Uses the unrounded count, so 1/3 of a rate of 45 gives 15.00 rather than 0.33 × 45.
			kraj.setDieta_w_walucie_kraju_bez_rycz(Tools.round2(iloscDiet * stawka));
			double naleznych;
			// With full board ("tak" in any case), the count is multiplied by the configured
			// factor, or by 0 when none is configured, and single meals are not deducted.
			if (Tools.isTak(kraj.getCalodobowe_wyzywienie())) {
				naleznych = iloscDiet * (zapewnionyPosilek == null ? 0 : zapewnionyPosilek);
			} else {
				// Meals cannot take the count below 0; e.g. one foreign diet less three meals,
				// 0.15 + 0.3 + 0.3, leaves 0.25.
				naleznych = Math.max(0, iloscDiet - kraj.getZapewnione_sniadania() * posilki[0]
						- kraj.getZapewnione_obiady() * posilki[1] - kraj.getZapewnione_kolacje() * posilki[2]);
			}
			kraj.setIlosc_diet(Tools.round2(naleznych));
			kraj.setDieta_w_walucie_kraju(Tools.round2(naleznych * stawka));
			kraj.setRyczalt_noclegi(Tools.round2(kraj.getNiezapewnione_noclegi() * ryczaltNocleg));
			kraj.setRyczalt_doby_kom_miejskiej(Tools.round2(kraj.getNiezapewnione_doby_komunikacji_miejskiej() * ryczaltKomunikacja));
			kraj.setRyczalt_przejazdy_do_z_dworca(Tools.round2(kraj.getNiezapewnione_przejazdy_do_z_dworca() * stawka));

			int i = polska ? 0 : 3;
			// The rate is always set by now: 1.0 at home, and the form's or the configured rate
			// abroad. Each amount is converted and rounded before it is added, so the totals are
			// sums of rounded amounts.
			double kurs = kraj.getKurs_walutowy();
			sumy[i] += Tools.wymnozenieKwotyiKursu(kraj.getDieta_w_walucie_kraju(), kurs);
			sumy[i + 1] += Tools.wymnozenieKwotyiKursu(kraj.getRyczalt_doby_kom_miejskiej(), kurs);
			sumy[i + 2] += Tools.wymnozenieKwotyiKursu(kraj.getRyczalt_noclegi(), kurs);
			sumy[6] += Tools.wymnozenieKwotyiKursu(kraj.getRyczalt_przejazdy_do_z_dworca(), kurs);
		}
		delegacja.setDieta_kraj(Tools.round2(sumy[0]));
		delegacja.setRyczalt_srodki_miejskie_kraj(Tools.round2(sumy[1]));
		delegacja.setRyczalt_noclegi_kraj(Tools.round2(sumy[2]));
		// The foreign totals, station journeys included, are written only for a foreign
		// delegation. For a domestic one those fields keep what they held.
		if (zagranica) {
			delegacja.setDieta_zagranica(Tools.round2(sumy[3]));
			delegacja.setRyczalt_srodki_miejskie_zagranica(Tools.round2(sumy[4]));
			delegacja.setRyczalt_noclegi_zagranica(Tools.round2(sumy[5]));
			delegacja.setRyczalt_za_przejazdy_do_z_dworca(Tools.round2(sumy[6]));
		}
		delegacja.setKilometrowka(Tools.round2(iloscKmPrzejechanychWlasnymPojazdem(trasa) * delegacja.getStawka_za_1_km()));

		double wydatki = 0;
		for (DB_roz_del_wydatki wydatek : delegacja.getWydatki()) {
			if (wydatek.getKurs() == null) {
				// An expense without a rate is taken at 1 when it has no currency or the home one,
				// and otherwise at the configured calculation rate. It fails when there is no
				// foreign configuration or no rate.
				String kurs = wydatek.getWaluta() == null || wydatek.getWaluta().equals(conf.getNazwaPolskiejWaluty()) ? "1"
						: conf.getZagranica() == null ? null : conf.getZagranica().getKurs_do_obliczen().get(wydatek.getWaluta());
				if (kurs == null) {
					throw new DMException("Brak kursu waluty " + wydatek.getWaluta() + ".");
				}
				wydatek.setKurs(liczba(kurs));
			}
			wydatek.setKoszt_pln(Tools.wymnozenieKwotyiKursu(wydatek.getKoszt(), wydatek.getKurs()));
			wydatki += wydatek.getKoszt_pln();
		}
		delegacja.setSuma_wydatki(Tools.round2(wydatki));
	}

	/** The kilometres of the legs gone by a means of transport paid by the kilometre. */
	public static Double iloscKmPrzejechanychWlasnymPojazdem(List<DB_roz_del_trasa> trasa) {
		double km = 0;
		for (DB_roz_del_trasa odcinek : trasa) {
			// Legs with no km are passed over. The result is never null: it is 0.0 when no leg
			// matches.
			if (Configuration.getOgolnyConf().getKilometrowkaDla().contains(odcinek.getSrodek_transportu()) && odcinek.getKm() != null) {
				km += odcinek.getKm();
			}
		}
		return km;
	}

	/** Minutes in each country along the route, the country changing where its border is crossed. */
	private static Map<String, Long> minutyWKrajach(List<DB_roz_del_trasa> trasa, Set<String> granicaOdrazu) throws DMException {
		// Insertion order keeps the countries in the order first reached, and merge adds up a
		// country visited twice, e.g. Polska before and after a stay abroad.
		Map<String, Long> minuty = new LinkedHashMap<String, Long>();
		String kraj = trasa.get(0).getWyjazd_kraj();
		LocalDateTime od = czas(trasa.get(0).getWyjazd_data(), trasa.get(0).getWyjazd_godzina());
		for (DB_roz_del_trasa odcinek : trasa) {
			// A leg inside one country, with names compared ignoring case, moves no boundary. Its
			// time stays with the current country until the next crossing.
			if (StringUtils.equalsIgnoreCase(odcinek.getWyjazd_kraj(), odcinek.getPrzyjazd_kraj())) {
				continue;
			}
			LocalDateTime granica;
			if (granicaOdrazu.contains(odcinek.getSrodek_transportu())) {
				// For such a means the whole ride counts abroad; e.g. a flight out from 10:00 to
				// 12:00 starts the foreign time at 10:00.
				granica = POLSKA.equalsIgnoreCase(odcinek.getPrzyjazd_kraj())
						? czas(odcinek.getPrzyjazd_data(), odcinek.getPrzyjazd_godzina())
						: czas(odcinek.getWyjazd_data(), odcinek.getWyjazd_godzina());
			} else if (StringUtils.isNotBlank(odcinek.getData_przekroczenia_granicy())) {
				granica = czas(odcinek.getData_przekroczenia_granicy(), odcinek.getGodzina_przekroczenia_granicy());
			} else {
				throw new DMException("Brak daty przekroczenia granicy na odcinku " + odcinek.getLp() + ".");
			}
			// The time since the previous boundary goes to the country being left. A crossing
			// earlier than that boundary fails in minuty.
			minuty.merge(kraj, minuty(od, granica), Long::sum);
			// The next country is the arrival country as this leg writes it, which is the key that
			// the country rows are matched against.
			kraj = odcinek.getPrzyjazd_kraj();
			od = granica;
		}
		DB_roz_del_trasa ostatni = trasa.get(trasa.size() - 1);
		// The last stretch runs to the final arrival, even when the last leg crossed no border.
		minuty.merge(kraj, minuty(od, czas(ostatni.getPrzyjazd_data(), ostatni.getPrzyjazd_godzina())), Long::sum);
		return minuty;
	}

	private static long minuty(LocalDateTime od, LocalDateTime _do) throws DMException {
		long minuty = Duration.between(od, _do).toMinutes();
		if (minuty < 0) {
			throw new DMException("Daty trasy delegacji nie są kolejne.");
		}
		return minuty;
	}

	/** A date (its first ten characters, yyyy-MM-dd) at a time (HH:mm; midnight when empty). */
	private static LocalDateTime czas(String data, String godzina) throws DMException {
		try {
			return LocalDateTime.of(LocalDate.parse(dzien(data)),
					StringUtils.isBlank(godzina) ? LocalTime.MIDNIGHT : LocalTime.parse(godzina.trim()));
		} catch (RuntimeException e) {
			throw new DMException("Błędna data lub godzina trasy: " + data + " " + godzina);
		}
	}

	private static String dzien(String data) {
		// A null date becomes "", so that parsing it fails inside czas's catch rather than with a
		// NullPointerException.
		return data == null ? "" : data.length() > 10 ? data.substring(0, 10) : data;
	}

	private static Double liczba(String wartosc) {
		// A comma is read as the decimal point, so " 12,50 " gives 12.5. A grouped value such as
		// "1 200,50", or any other text, throws NumberFormatException to the caller.
		return StringUtils.isBlank(wartosc) ? 0.0 : Double.valueOf(wartosc.trim().replace(",", "."));
	}
}
