package com.valdador.pwfl.p5000.automatictask.delegation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.Locale;

import org.enhydra.shark.Shark;

/**
 * The delegations' settlement helpers: a currency's average rate of the central bank's table A
 * (the last one published before the day: its web API at the engine's NBP_API_URL) and rates
 * written with four decimals.
 */
public class DelegationTools {

	/** The rate of the currency on the last table before the date (yyyy-MM-dd...); 1 for the złoty. */
	public static double getCurrencyRateFromNbp(String waluta, String data) {
		if ("PLN".equalsIgnoreCase(waluta.trim())) {
			return 1.0;
		}
		LocalDate dzien = LocalDate.parse(data.substring(0, 10)).minusDays(1);
		String url = Shark.getInstance().getProperties().getProperty("NBP_API_URL") + "/exchangerates/rates/a/"
				+ waluta.trim().toLowerCase() + "/" + dzien.minusDays(10) + "/" + dzien + "/?format=json";
		try (InputStream in = new URL(url).openStream()) {
			JsonNode rates = new ObjectMapper().readTree(in).get("rates");
			return rates.get(rates.size() - 1).get("mid").asDouble();
		} catch (IOException e) {
			throw new IllegalStateException("Brak kursu " + waluta + " z " + url, e);
		}
	}

	/** A number written with four decimals, e.g. "4.3" as "4.3000". */
	public static String changeDoubleFormat4(String liczba) {
		return String.format(Locale.ROOT, "%.4f", Double.parseDouble(liczba.replace(",", ".")));
	}
}
