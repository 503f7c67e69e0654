package com.talrarex.util;

import com.valdador.pwfl.shark.Deadlines;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The periodic deadline notifications of activities, and the weekend days between two moments.
 */
public class Notifications {

	/**
	 * Lets the engine raise the deadlines of activities whose time limit has passed.
	 */
	public void processDeadline() throws Exception {
		new Deadlines().checkDeadlines();
	}

	/**
	 * The number of Saturdays and Sundays from the day of the first moment to the day of the
	 * second (milliseconds).
	 */
	public long getFreeDayCnt(long from, long to) {
		LocalDate day = Instant.ofEpochMilli(from).atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate last = Instant.ofEpochMilli(to).atZone(ZoneId.systemDefault()).toLocalDate();
		long freeDays = 0;
		for (; !day.isAfter(last); day = day.plusDays(1)) {
			if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
				freeDays++;
			}
		}
		return freeDays;
	}
}
