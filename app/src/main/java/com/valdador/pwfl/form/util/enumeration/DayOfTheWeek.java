package com.valdador.pwfl.form.util.enumeration;

/**
 * Days of the week as a date picker numbers them, Sunday being 0.
 */
public enum DayOfTheWeek {

	SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6);

	private Integer value;

	private DayOfTheWeek(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	/**
	 * A null or unknown value yields null.
	 */
	public static DayOfTheWeek getByValue(Integer value) {
		if (value == null) {
			return null;
		}
		for (DayOfTheWeek day : values()) {
			if (day.getValue().equals(value)) {
				return day;
			}
		}
		return null;
	}

}
