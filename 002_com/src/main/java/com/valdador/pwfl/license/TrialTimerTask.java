/*
 * Periodic license check that detects a moved-back system clock by keeping an encrypted pair of
 * creation date and last-seen time in the newest License row. When validation is on and the expiry
 * check is not skipped, run switches to the default tenant and calls checkDates. checkDates either
 * advances the stored time to now or changes flags on the shared LicenseData instance. A missing
 * or mismatched license, or a stored pair that does not match the loaded creation date, turns
 * validation off and blocks everything. A clock earlier than the stored time only marks the dates
 * invalid.
 */
package com.valdador.pwfl.license;

import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.SpringContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;

public class TrialTimerTask extends TimerTask{
	
	private Logger log = Logger.getLogger(TrialTimerTask.class);
	
	public void run() {
		if (LicenseAccessor.getInstance().getValidate()) {
			if (!LicenseVerificator.skipDateExpired(null)) {
				TenantAction.get().defaultTenant(new Runnable() {
					@Override
					public void run() {
						checkDates();
					}
				});
			}
		}
	}

	private void checkDates() {
		try {
			LicenseData ld = LicenseAccessor.getInstance();
			String tmpString;
			License license = new License();
			QueryExecutor qe = (QueryExecutor) SpringContext
					.getBean(QueryExecutor.class);
			DetachedCriteria dc = DetachedCriteria.forClass(License.class);
			// Ordering by id descending and fetching one row selects the newest license.
			dc.addOrder(Order.desc("id"));
			if (!qe.findByCriteria(dc, 0, 1).isEmpty()) {
				license = (License) qe.findByCriteria(dc, 0, 1).get(0);
				if (LicenseVerificator.compareLicense(license)) {
					byte[] dateByte = license.getDates();
					String sDate = new String(dateByte);
					sDate = TextCipher.decrypt(sDate);
					// String.split treats the separator as a regular expression. A well-formed
					// value yields exactly two parts: the creation date, then the last-seen time.
					List<String> dates = Arrays.asList(sDate.split(LicenseData
							.getDatesSeparator()));

					if (dates.size() == 2) {
						if (dates.get(0).equals(ld.getCreatedDate())) {
							Calendar lastDate = getDate(dates.get(1));
							Calendar currentDate = getCurrentDate();
							// The stored side has only second resolution: a stored 12:00:05 parses
							// to 12:00:05.000, so a current time of 12:00:05.400 already counts as
							// after it.
							if (currentDate.after(lastDate)) {
								ld.setIsDatesValid(true);
								tmpString = dates.get(0)
										+ LicenseData.getDatesSeparator()
										+ getFormattedDate(currentDate);
								tmpString = TextCipher.encrypt(tmpString);
								dateByte = tmpString.getBytes();
								license.setDates(dateByte);
								qe.update(license);
							} else {
								ld.setIsDatesValid(false);
								log.error("Data systemowa została cofnięta.");
							}
						} else {
							ld.setValidate(false);
							ld.setIsAllBlocked(true);
							log.error("Pole z datą w tabeli z licencją zostało zmodyfikowane.");
						}
					} else {
						ld.setValidate(false);
						ld.setIsAllBlocked(true);
						log.error("Pole z datą w tabeli z licencją zostało zmodyfikowane.");
					}
				} else {
					ld.setValidate(false);
					ld.setIsAllBlocked(true);
					log.error("Załadaowana licencja nie zgadza się z licencją w bazie danych. Prawdopodobnie licencja została ręcznie usunięta z bazy danych.");
				}
			} else {
				ld.setValidate(false);
				ld.setIsAllBlocked(true);
				log.error("Brak pliku licencyjnego w bazie.");
			}
		} catch (Exception e) {
			// Any failure, including a decryption or query error, is only logged and leaves the
			// LicenseData flags as they were.
			log.error(e.getMessage(), e);
		}
	}

	private String getFormattedDate(Calendar date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = sdf.format(date.getTime());
		return formattedDate;
	}
	
	private Calendar getCurrentDate(){
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(new Date());
		return currentDate;
	}
	
	private Calendar getDate(String sDate){
		Calendar cDate = Calendar.getInstance();
		Date date = new Date();
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(sDate);
		} catch (ParseException e) {
			log.error(e.getMessage(), e);
		}
		cDate.setTime(date);
		return cDate;
	}
}
