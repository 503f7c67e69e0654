/*
 * Date and time pattern strings in standard Java pattern-letter syntax, from full timestamps down
 * to a year alone.
 */
package com.valdador.pwfl.util.constants;

public class DateConstants {

	/**
	 * HH is the 24-hour clock, so 1:05 PM prints as 13:05.
	 */
	public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String DATE_TIME_SHORT_FORMAT = "yyyy-MM-dd HH:mm";

	public static String YEAR_FORMAT = "yyyy";

	public static String YEAR_MONTH_FORMAT = "yyyy-MM";
	
	public static String TIME_FORMAT = "HH:mm:ss";
	
	public static String DATE_FORMAT = "yyyy-MM-dd";

	public static String TIME_SHORT_FORMAT = "HH:mm";

}
