/*
 * Checks the trial license record against the system clock. The check runs only while license
 * validation is on and the skip date has not expired, and it runs inside the default tenant. It
 * reads the newest License row and decrypts its dates field into a creation stamp and a last-seen
 * time. It then updates the shared LicenseData flags: a missing, mismatched or altered record
 * turns validation off and blocks everything.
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

public class TrialTimerTask extends TimerTask {
	
	private Logger log = Logger.getLogger(TrialTimerTask.class);
	
	public void run() {
		if (LicenseAccessor.getInstance().getValidate()) {
			if(!LicenseVerificator.skipDateExpired(null)) {
				// checkDates queries the database, so it runs inside the default tenant's context.
				TenantAction.get().defaultTenant(new Runnable() {
					@Override
					public void run() {
						checkDates();
					}
				});
			}
		}
	}
	
	private void checkDates(){
		try {
			LicenseData ld = LicenseAccessor.getInstance();
			License license = new License();
			QueryExecutor qe = (QueryExecutor) SpringContext.getBean(QueryExecutor.class);
			DetachedCriteria dc = DetachedCriteria.forClass(License.class);
			// Ordering by id descending and fetching a single row picks the most recently stored
			// license.
			dc.addOrder(Order.desc("id"));
			
			if (!qe.findByCriteria(dc, 0, 1).isEmpty()) {
				license = (License) qe.findByCriteria(dc, 0, 1).get(0);
				if (LicenseVerificator.compareLicense(license)) {
					byte[] dateByte = license.getDates();
					String sDate = new String(dateByte);
					sDate = TextCipher.decrypt(sDate);
					// The decrypted text must split into exactly two parts. The creation stamp
					// must equal the one in LicenseData, and the second part is the last-seen
					// time.
					List<String> dates = Arrays.asList((sDate).split(LicenseData.getDatesSeparator()));			
					if (dates.size() == 2 && dates.get(0).equals(ld.getCreatedDate())) {					
						Calendar lastDate = getDate(dates.get(1));
						Calendar currentDate = getCurrentDate();		
						// For example, with last seen 10:00:00 and now 10:05:00 the clock moved
						// forward. The license stays valid, and the stored pair becomes the
						// creation stamp, the separator and 10:05:00, re-encrypted. An equal or
						// earlier time marks the dates invalid.
						if (currentDate.after(lastDate)) {
							ld.setIsDatesValid(true);
							sDate = dates.get(0) + LicenseData.getDatesSeparator() + getFormattedDate(currentDate);
							sDate = TextCipher.encrypt(sDate);
							dateByte = sDate.getBytes();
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
					log.error("Załadaowana licencja nie zgadza się z licencją w bazie danych. "
							+ "Prawdopodobnie licencja została ręcznie usunięta z bazy danych.");
				}
			} else {
				ld.setValidate(false);
				ld.setIsAllBlocked(true);
				log.error("Brak pliku licencyjnego w bazie.");
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private String getFormattedDate(Calendar date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date.getTime());
	}

	private Calendar getCurrentDate() {
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(new Date());
		return currentDate;
	}

	private Calendar getDate(String sDate) {
		Calendar cDate = Calendar.getInstance();
		Date date = new Date();
		try {
			// If parsing fails, the stored time falls back to the moment of this call, so the
			// comparison is made against roughly the current time.
			date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)).parse(sDate);
		} catch (ParseException e) {
			log.error(e.getMessage(), e);
		}
		cDate.setTime(date);
		return cDate;
	}
	
}
