package com.valdador.pwfl.client.util.extension.vehicles.reports;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The vehicle reports' helpers: the months as the report's form names them (its "miesiac", January
 * first) and amounts rounded half up to a number of decimal places.
 */
public final class ReportUtils {

	public static final String[] MONTHS = { "styczeń", "luty", "marzec", "kwiecień", "maj", "czerwiec", "lipiec", "sierpień",
			"wrzesień", "październik", "listopad", "grudzień" };

	private ReportUtils() {
	}

	public static Double round(Double value, int places) {
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
