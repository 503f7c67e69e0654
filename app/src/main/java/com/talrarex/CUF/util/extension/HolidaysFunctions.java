package com.talrarex.CUF.util.extension;

import com.valdador.pwfl.calendar.support.HolidaysCache;
import com.valdador.pwfl.util.SpringContext;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Whether a day is a holiday, for the client's scheduled tasks.
 */
public final class HolidaysFunctions {

	private HolidaysFunctions() {
	}

	/**
	 * The day's position among the year's holidays (the given ones, else the system's calendar:
	 * HolidaysCache), -1 when it is none.
	 */
	public static int checkHoliday(Calendar day, Set<LocalDate> holidays) {
		LocalDate date = LocalDate.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		List<LocalDate> year = new ArrayList<LocalDate>(holidays != null ? holidays
				: SpringContext.getBean(HolidaysCache.class).getHolidaysForYear(date.getYear()));
		year.removeIf(d -> d.getYear() != date.getYear());
		year.sort(null);
		return year.indexOf(date);
	}
}
