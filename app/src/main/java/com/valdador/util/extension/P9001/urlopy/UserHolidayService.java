package com.valdador.util.extension.P9001.urlopy;

import com.talrarex.CUF.util.extension.HolidaysFunctions;
import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * A user's leave: the days the user is entitled to by type of leave and circumstance (table
 * pm_p9001_user_holiday), and the days a leave takes.
 */
public class UserHolidayService {

	private final String login;

	public UserHolidayService(String login) {
		this.login = login;
	}

	/**
	 * The days of the type of leave (and circumstance, none when empty) the user is entitled to, as
	 * text; null when the user has no entitlement of that type.
	 */
	public String getDayNoByUserNameAndHolidayType(String holidayType, String circumstance, Date from, Date to)
			throws SQLException {
		try (Connection connection = InternalDataBase.connect();
				PreparedStatement statement = connection.prepareStatement("SELECT days FROM pm_p9001_user_holiday "
						+ "WHERE login = ? AND holiday_type = ? AND circumstance = ?")) {
			statement.setString(1, login);
			statement.setString(2, holidayType);
			statement.setString(3, circumstance == null ? "" : circumstance);
			try (ResultSet result = statement.executeQuery()) {
				return result.next() ? result.getBigDecimal(1).stripTrailingZeros().toPlainString() : null;
			}
		}
	}

	/**
	 * The days from start to end, both included; in working days ("TAK" or "true") Saturdays,
	 * Sundays and the holidays of the program's calendar do not count. The start calendar is moved on to the day after the end.
	 */
	public static int daysBeetween(String countedInWorkingDays, Calendar start, Calendar end) {
		boolean workingDays = "TAK".equalsIgnoreCase(countedInWorkingDays) || Boolean.parseBoolean(countedInWorkingDays);
		int days = 0;
		for (; !start.after(end); start.add(Calendar.DAY_OF_MONTH, 1)) {
			int day = start.get(Calendar.DAY_OF_WEEK);
			if (!workingDays || (day != Calendar.SATURDAY && day != Calendar.SUNDAY && HolidaysFunctions.checkHoliday(start, null) < 0)) {
				days++;
			}
		}
		return days;
	}
}
