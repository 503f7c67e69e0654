package com.talrarex.DelegacjeModule.util;

import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_dokument;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The delegation module's helpers: its settlements kept in the database (DMHibernateUtil) and the
 * numbers as the forms, tables and documents show them (the engine's DecimalSeparator, "," unless
 * set).
 */
public class Tools {
	public static Logger log = Logger.getLogger(Tools.class);

	/** The settlement of the delegation number, null when none is kept. */
	public static DB_roz_del readDelegation(String nr_delegacji) {
		return inTransaction(session -> session
				.createQuery("from DB_roz_del where nr_delegacji = :nr", DB_roz_del.class)
				.setParameter("nr", nr_delegacji).uniqueResult());
	}

	/** Keeps the settlement in place of the one kept under its number. */
	public static void saveDelegation(DB_roz_del delegacja) {
		inTransaction(session -> {
			DB_roz_del kept = session.createQuery("from DB_roz_del where nr_delegacji = :nr", DB_roz_del.class)
					.setParameter("nr", delegacja.getNr_delegacji()).uniqueResult();
			if (kept != null && !kept.getId().equals(delegacja.getId())) {
				session.delete(kept);
				session.flush();
			} else if (kept != null) {
				session.evict(kept);
			}
			session.saveOrUpdate(delegacja);
			return null;
		});
	}

	/** The documents generated for the delegation number, null when none were. */
	public static DB_roz_del_dokument readDocument(String nr_delegacji) {
		return inTransaction(session -> session
				.createQuery("from DB_roz_del_dokument where nr_delegacji = :nr", DB_roz_del_dokument.class)
				.setParameter("nr", nr_delegacji).uniqueResult());
	}

	public static void saveDocument(DB_roz_del_dokument dokument) {
		inTransaction(session -> {
			session.saveOrUpdate(dokument);
			return null;
		});
	}

	private static <T> T inTransaction(Function<Session, T> work) {
		Session session = DMHibernateUtil.getSession();
		Transaction transaction = session.beginTransaction();
		try {
			T result = work.apply(session);
			transaction.commit();
			return result;
		} catch (RuntimeException e) {
			transaction.rollback();
			throw e;
		}
	}

	public static void logTraceContextMap(Map<String, Object> mapa) {
		if (log.isTraceEnabled()) {
			for (Map.Entry<String, Object> entry : mapa.entrySet()) {
				log.trace(entry.getKey() + " = " + entry.getValue());
			}
		}
	}

	/** Whether a leg of the route goes by a means of transport paid by the kilometre. */
	public static boolean sprawdzCzyPojazdKilometrowkaNaTrasie(List<DB_roz_del_trasa> trasa) {
		for (DB_roz_del_trasa odcinek : trasa) {
			if (Configuration.getOgolnyConf().getKilometrowkaDla().contains(odcinek.getSrodek_transportu())) {
				return true;
			}
		}
		return false;
	}

	public static String returnEmptyIfNull(String value) {
		return value == null ? "" : value;
	}

	public static boolean isTak(String value) {
		return "tak".equalsIgnoreCase(value);
	}

	public static Double round2(Double value) {
		return value == null ? 0.0 : Math.round(value * 100.0) / 100.0;
	}

	/** An amount in a currency at the rate, in the home currency, to the grosz. */
	public static Double wymnozenieKwotyiKursu(Double kwota, Double kurs) {
		return kwota == null || kurs == null ? 0.0 : round2(kwota * kurs);
	}

	/** An amount: two decimals; empty for none. */
	public static String formatKwota(Double kwota) {
		return format(kwota, "0.00");
	}

	/** A currency rate: four decimals; empty for none. */
	public static String formatKurs(Double kurs) {
		return format(kurs, "0.0000");
	}

	/** A count (of nights, meals, journeys): whole, or with its fraction; empty for none. */
	public static String formatIlosc(Number ilosc) {
		return ilosc == null ? "" : format(ilosc.doubleValue(), "0.##");
	}

	/** Minutes as hours and minutes, e.g. 1590 as "26:30". */
	public static String zmienMinutyNaGodziny(long minuty) {
		return String.format("%d:%02d", minuty / 60, minuty % 60);
	}

	/** Minutes as days, two decimals. */
	public static String zmienMinutyNaDni(long minuty) {
		return formatKwota(minuty / (24.0 * 60));
	}

	private static String format(Double value, String pattern) {
		if (value == null) {
			return "";
		}
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(Shark.getInstance().getProperties().getProperty("DecimalSeparator", ",").charAt(0));
		return new DecimalFormat(pattern, symbols).format(value);
	}
}
